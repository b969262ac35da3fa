/*
 * Shows the splash screen, starts MyPushService and refreshes remote settings before routing to
 * the next screen. onCreate reads the is_installed flag from the first_install preferences, then
 * SettingTask fetches system settings and version information in the background. When the task
 * finishes, it posts a message to the handler with a 2000 ms delay: what 1 opens MainActivity when
 * is_installed is true, and what 2 opens GuideActivity otherwise. The delay counts from the end of
 * the task, so the splash lasts for the network time plus two seconds.
 */
package cn.daltator.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;

import cn.daltator.android.R;
import cn.daltator.android.data.entity.Category;
import cn.daltator.android.data.module.app.AppService;
import cn.daltator.android.data.module.product.ProductService;
import cn.daltator.android.ui.service.MyPushService;
import cn.daltator.android.utils.NetworkHelper;

import java.util.Map;

public class SplashActivity extends AppCompatActivity {

    private ProductService productService = new ProductService();
    private AppService appService = new AppService();
    /**
     * Read once in onCreate; it chooses the route and is not written here.
     */
    private boolean isInstalled;
    /**
     * Created during construction on the main thread, so handleMessage runs there and can start
     * activities.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Back during the splash finishes it; the next screen then no longer opens.
            if (isFinishing())
                return;
            if (msg.what == 1) {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                SplashActivity.this.finish();
            }
            if (msg.what == 2) {
                Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
                startActivity(intent);
                SplashActivity.this.finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);
        startService(new Intent(this, MyPushService.class));

        // MODE_MULTI_PROCESS makes the file be reloaded on this call, so a flag written by another
        // process is seen.
        SharedPreferences sharedPreferences = getSharedPreferences("first_install", Context.MODE_MULTI_PROCESS);
        isInstalled = sharedPreferences.getBoolean("is_installed", false);
        new SettingTask().execute();
    }

    private class SettingTask extends AsyncTask {
        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // The returned category is not used here; only isInstalled decides the target screen.
            Message msg = new Message();
            if (isInstalled) {
                msg.what = 1;
                handler.sendMessageDelayed(msg, 2000);
            } else {
                msg.what = 2;
                handler.sendMessageDelayed(msg, 2000);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            Category category = null;
            // Settings are fetched only when connected; offline, the local copy is left as it is
            // and category stays null.
            if (NetworkHelper.isNetworkConnected(SplashActivity.this)) {
                category = appService.getSystemSettingFromRemote();
                if (category != null) {
                    // Inserts when no local copy exists yet and updates the existing one
                    // otherwise.
                    if (appService.getSysemSettingFromLocal() == null) {
                        appService.saveCategory2Local(category);
                    } else {
                        appService.updateCategory2Local(category);
                    }
                }
            }
            // Version info is fetched whether or not the settings request succeeded.
            if (NetworkHelper.isNetworkConnected(SplashActivity.this)) {
                SharedPreferences sharedPreferences = getSharedPreferences("label", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sharedPreferences.edit();
                Map<String, String> versionMap = appService.getVersion();
                // On a null version map nothing is put, but commit still runs, so earlier stored
                // values stay in place.
                if (versionMap != null) {
                    String latestVersion = versionMap.get("number");
                    String downUrl = versionMap.get("url");

                    edit.putString("version_code", latestVersion);
                    edit.putString("download_url", downUrl);
                }
                // commit writes synchronously, and here it runs on the background thread.
                edit.commit();
            }
            return category;
        }

    }
}
