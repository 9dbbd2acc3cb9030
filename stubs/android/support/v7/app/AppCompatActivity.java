package android.support.v7.app;

import android.app.Activity;

/**
 * 替身(stand-in):Android 支持库不在可用的仓库中，这里只是 MainActivity 所需的普通 Activity。
 */
public class AppCompatActivity extends Activity {
}
