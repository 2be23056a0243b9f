package com.lanrodor.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public final class LoginActivity extends Activity {
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Forwards to AuthFlowActivity in login mode, and finishing keeps this screen off the back
        // stack.
        Intent intent = new Intent(this, AuthFlowActivity.class);
        startActivity(intent.putExtra("mode", "login"));
        finish();
    }
}
