// Stand-in for androidx.appcompat.app.AppCompatActivity: a FragmentActivity, whose
// getSupportFragmentManager() the app uses; no action bar or theme work of its own.
package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
