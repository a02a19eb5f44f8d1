/*
 * The common base class of the app's screens; everything they use comes from AppCompatActivity.
 */
package com.dortevik.iptvforgeo.utility;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
}
