/*
 * Shows a searchable list of departments and, when one is tapped, fetches that department's
 * branding before moving the user on. Each resume with network available hands this activity to
 * getAppBaseUrl as its DepartmentCallback, and lists arriving through onDepartmentsLoaded fall
 * back to the saved list when empty and install a fresh adapter. Typing in the search field
 * filters that adapter by name. A tap stores the logo, header logo and service code from the
 * response, and on completion saves the date and calls navigateByRole with the timestamp kept from
 * the last load.
 */
package com.calralio.riims.signup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calralio.riims.Network_Utills.BaseActivity;
import com.calralio.riims.R;
import com.calralio.riims.models.onProjectClickListner;
import com.calralio.riims.service.AppHelper;
import com.calralio.riims.util.MySharedPreference;
import com.calralio.riims.util.ProgressBarDialog;

import departments.DepartmentItem;

import es.dmoral.toasty.Toasty;

import rx.Subscriber;

import rx.android.schedulers.AndroidSchedulers;

import com.google.gson.JsonObject;

import rx.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BrandingScreen extends BaseActivity implements onProjectClickListner, BaseActivity.DepartmentCallback {
   /**
    * currentDate is computed once in onCreate, so a screen left open past midnight still stores
    * the day it was created.
    */
   MySharedPreference preferences; String currentDate;
   RecyclerView clientList;  EditText searchField;
   List<DepartmentItem> projects = new ArrayList<>();
    /**
     * Stays null until the first non-empty department load, which is why the search watcher checks
     * projects before touching it.
     */
    BrandingScreen.ProjectListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_branding_screen);

        preferences = new MySharedPreference(this);
        clientList = findViewById(R.id.rcv_clients);
        searchField = findViewById(R.id.et_search);

        TelephonyManager tManager = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);

        // The pattern gives a four-digit year, two-digit month and two-digit day joined by
        // hyphens, formatted in the default locale.
        currentDate = new SimpleDateFormat(
                "yyyy-MM-dd").format(new Date());

        // Overwritten with getAndroidId on every creation, so the stored value always reflects the
        // current device.
        preferences.setPref("MAC_AADDRESS", getAndroidId());

     // Defaults are written only when the key is empty, so values already saved are never replaced
     // here.
     if(preferences.getPref("RESIZE_WIDTH").length()==0){
         preferences.setPref("RESIZE_WIDTH","300");
     }
        if(preferences.getPref("STD_VERIFY_FG").length()==0){
            preferences.setPref("STD_VERIFY_FG","80");
        }

        clientList.setLayoutManager(new LinearLayoutManager(this));
        clientList.addItemDecoration(new DividerItemDecoration(clientList.getContext(), LinearLayoutManager.VERTICAL));

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The guard keeps a null adapter from being used before any list arrives;
                // lowercasing here matters because the filter lowercases names but compares
                // against the text exactly as passed.
                if (projects.size() != 0) {
                    adapter.getFilter().filter(editable.toString().toLowerCase());
                }
            }
        });
    }
    /**
     * Kept from the last onDepartmentsLoaded and passed on to navigateByRole when a department is
     * chosen.
     */
    int timestamp;

    @Override
    public void onDepartmentsLoaded(List<DepartmentItem> projects, int timestamp) {
        this.timestamp = timestamp;
        // On an empty result the saved PROJECTSLIST replaces the local parameter, not the field,
        // so the check below decides which list is shown.
        if (projects.size() == 0 && preferences != null && preferences.getDeptArrayList("PROJECTSLIST") != null) {
            projects = preferences.getDeptArrayList("PROJECTSLIST");
        }
        // A new adapter is attached only when there is something to show; otherwise
        // an error toast appears and the current adapter is kept.
        if (projects.size() > 0) {
            // Updating the field lets the search watcher start filtering; a new adapter also drops
            // any filter already applied, even though the search text stays.
            this.projects = projects;
            adapter = new BrandingScreen.ProjectListAdapter(BrandingScreen.this, projects, this);
            clientList.setAdapter(adapter);
        } else {
            Toasty.error(this, getResources().getString(R.string.internal_error), Toast.LENGTH_LONG).show();

        }
    }

    @Override
    public void onProjectClickListener(DepartmentItem item) {
        // The dialog is closed in both onError and onCompleted, so every outcome of the request
        // dismisses it.
        ProgressBarDialog.showLoadingDialog(BrandingScreen.this);
        AppHelper.getInstance(BrandingScreen.this).createBaseApi()
                .getBrandingDetails(item.getId())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JsonObject>() {
            @Override
            public void onError(Throwable e) {
                ProgressBarDialog.cancelLoading();
                Toasty.error(BrandingScreen.this, getResources().getString(R.string.internal_error), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onNext(JsonObject value) {
                // JsonElement.toString gives JSON text, so a string value is stored with its
                // surrounding quotes.
                preferences.setPref("APPLOGO", value.getAsJsonObject("data").get("logo").toString());
                preferences.setPref("HEADERLOGO", value.getAsJsonObject("data").get("header_logo").toString());
                preferences.setPref("SERVICECODEDEPT", item.getServiceCode());

            }

            @Override
            public void onCompleted() {
                ProgressBarDialog.cancelLoading();
                storeDateAndNavigate();

            }
        });
    }

    private void storeDateAndNavigate() {
        preferences.setPref("CURRENT_DATE", currentDate);
        navigateByRole(preferences, BrandingScreen.this,timestamp);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AppHelper.getInstance(this).isNetworkAvailable()) {
            getAppBaseUrl(BrandingScreen.this, preferences,this);
        }


    }

    public class ProjectListAdapter extends RecyclerView.Adapter<BrandingScreen.ProjectListAdapter.ProjectViewHolder> implements Filterable {

        /**
         * Both fields start as the same list instance; filtering only swaps the filteredProjects
         * reference and never changes allProjects.
         */
        List<DepartmentItem> filteredProjects,allProjects = new ArrayList<>();
        onProjectClickListner clickListener;


        public ProjectListAdapter(Context context, List<DepartmentItem> allProjects, onProjectClickListner clickListener) {
            this.filteredProjects = allProjects;
            this.allProjects = allProjects;
            this.clickListener = clickListener;
        }

        @Override
        public int getItemCount() {
            return filteredProjects.size();
        }

        @Override
        public BrandingScreen.ProjectListAdapter.ProjectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_projects_, parent, false);

            return new BrandingScreen.ProjectListAdapter.ProjectViewHolder(view);
        }

        @Override
        public void onBindViewHolder(BrandingScreen.ProjectListAdapter.ProjectViewHolder holder, final int position) {

            holder.titleView.setText(filteredProjects.get(position).getName());
            // The logo is decoded on every bind; if the bytes are not a valid image
            // decodeByteArray returns null and the view shows no image.
            byte[] decodedString = Base64.decode(filteredProjects.get(position).getLogo(), Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            holder.logoView.setImageBitmap(decodedByte);


            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is captured when the row is bound, so the click resolves
                    // against the filtered list that was current then.
                    clickListener.onProjectClickListener(filteredProjects.get(position));
                }
            });
        }


        @Override
        public long getItemId(int position) {
            // Ids equal positions, so the same department gets a different id whenever the filter
            // changes the list.
            return position;
        }


        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    // An empty query restores the full list, for example after clearing the search
                    // field.
                    if (constraint == null || constraint.length() == 0) {
                        results.values = allProjects;
                        results.count = allProjects.size();
                    } else {
                        List<DepartmentItem> filterList = new ArrayList<>();
                        for (DepartmentItem obj : allProjects) {
                            // For example, typing "Rev" reaches here as "rev" and matches a
                            // department named "Revenue" because its name is lowercased to
                            // "revenue" before the check.
                            if (obj.getName().toLowerCase(Locale.ENGLISH).contains(constraint)) {
                                filterList.add(obj);
                            }
                        }
                        results.values = filterList;
                        results.count = filterList.size();
                    }
                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Runs on the UI thread after performFiltering, and notifyDataSetChanged
                    // rebinds every visible row against the new list.
                    filteredProjects = (List<DepartmentItem>) results.values;
                    notifyDataSetChanged();
                }
            };
        }


        class ProjectViewHolder extends RecyclerView.ViewHolder {

            TextView titleView;
            ImageView logoView;
            LinearLayout itemLayout;

            /**
             * The three views are looked up once per holder so binding does not search the layout
             * again.
             */
            public ProjectViewHolder(final View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.tv_title);
                logoView = itemView.findViewById(R.id.img_project_logo);
                itemLayout = itemView.findViewById(R.id.layout_item);

            }
        }
    }
}
