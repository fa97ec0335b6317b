/*
 * Order detail screen; it declares nothing beyond what BaseActivity provides.
 */
package com.garbetro.rc.activity;

public class ComOdDetailActivity extends BaseActivity {
}
