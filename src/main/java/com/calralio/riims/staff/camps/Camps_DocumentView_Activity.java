/*
 * Shows one document image full-screen. onCreate hides the status bar and title, hides the
 * download icon, makes the toolbar back arrow close the screen, and loads the "file" intent extra
 * into the image view with Picasso. Memory and network caches are bypassed so each visit fetches a
 * fresh copy, and a fallback drawable is shown if loading fails.
 */
package com.calralio.riims.staff.camps;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.calralio.riims.Network_Utills.BaseActivity;
import com.calralio.riims.R;
import com.calralio.riims.util.MySharedPreference;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

public class Camps_DocumentView_Activity extends BaseActivity {

    ImageView image,downloadButton;

    TextView toolbarName;

    private void onNavigateBack(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Remove notification bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature has to run before setContentView, because Android rejects window
        // features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_documentview_camps);

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        toolbarName = findViewById(R.id.toolbar_name);

        TextView status = findViewById(R.id.status);

        image = findViewById(R.id.image);

        downloadButton = findViewById(R.id.iv_download);

        downloadButton.setVisibility(View.GONE);

        MySharedPreference myPreferences = new MySharedPreference(this);

        toolbarName.setText("Document");

        myToolbar.setNavigationOnClickListener(this::onNavigateBack);

        String file = getIntent().getStringExtra("file");

        // fit() waits until the ImageView is measured and scales the image to its bounds; NO_CACHE
        // and NO_STORE skip both reading from and writing to Picasso's memory cache.
        Picasso.get().load(file).error(R.drawable.user11).fit().memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).networkPolicy(NetworkPolicy.NO_CACHE).into(image);
    }
}
