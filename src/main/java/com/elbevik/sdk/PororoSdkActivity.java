/*
 * An Activity that adds nothing: onCreate only delegates to the framework's own creation.
 */
package com.elbevik.sdk;

import android.app.Activity;
import android.os.Bundle;

public class PororoSdkActivity extends Activity {

    public PororoSdkActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
