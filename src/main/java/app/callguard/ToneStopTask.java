/*
 * A Runnable whose no-argument form stops the alert tone; the View form runs a no-op.
 */
package app.callguard;

import android.view.View;

public final class ToneStopTask implements Runnable {
  public final int kind;

  public ToneStopTask() {

    // This is the form that AlertTonePlayer schedules.
    this.kind = 1;
  }

  public ToneStopTask(View view) {

    this.kind = 0;
  }

  private final void idle() {
  }

  @Override
  public final void run() {
    switch (this.kind) {
      case 0:
        idle();
        return;
      default:
        AlertTonePlayer.stopAlert();
        return;
    }
  }
}
