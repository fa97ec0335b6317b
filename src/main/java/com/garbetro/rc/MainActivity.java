/*
 * Main screen; it declares nothing beyond the progress helpers it inherits from BaseActivity.
 */
package com.garbetro.rc;

import com.garbetro.rc.activity.BaseActivity;

public class MainActivity extends BaseActivity {
}
