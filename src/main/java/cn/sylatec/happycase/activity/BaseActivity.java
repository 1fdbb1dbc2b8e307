package cn.sylatec.happycase.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens: an AppCompat activity, so they get the action bar, the options menu
 * and the support fragment manager.
 */
public class BaseActivity extends AppCompatActivity {
}
