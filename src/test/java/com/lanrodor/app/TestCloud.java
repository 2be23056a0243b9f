package com.lanrodor.app;

import android.content.Context;

import app.callguard.CallHelper;

import com.lanrodor.stub.CloudStubServer;

import java.io.IOException;

/** One cloud stub server on loopback for the whole test run; use() points the app's api_base at it. */
final class TestCloud {
    private static CloudStubServer server;

    private TestCloud() {
    }

    static synchronized CloudStubServer use(Context ctx) {
        if (server == null) {
            try {
                server = new CloudStubServer(0);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }
        CallHelper.setApiBase(ctx, server.baseUrl());
        return server;
    }
}
