/*
 * Shared superclass for the app's activities; it adds only a private log tag to AppCompatActivity.
 */
package com.solvenor.pastephoto.common;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
    private static final String TAG = "BaseActivity";
}
