package adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calralio.riims.roomDB.staff_db.StaffAttendanceTransactionTable;
import com.calralio.riims.util.MySharedPreference;

import java.util.List;

/**
 * The device's own attendance records (self or peer): name and roll number, date and time of the
 * punch, whether it was self or peer and manual or face, and whether it has been synced.
 */
public class AttendanceHistoryAdapter extends RecyclerView.Adapter<AttendanceHistoryAdapter.HistoryViewHolder> {

    private final List<StaffAttendanceTransactionTable> attendances;
    private final MySharedPreference preferences;
    private final Context context;

    public AttendanceHistoryAdapter(List<StaffAttendanceTransactionTable> attendances, MySharedPreference preferences, Context context) {
        this.attendances = attendances;
        this.preferences = preferences;
        this.context = context;
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (12 * parent.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView name = new TextView(parent.getContext());
        name.setTextSize(16);
        TextView details = new TextView(parent.getContext());
        row.addView(name);
        row.addView(details);
        return new HistoryViewHolder(row, name, details);
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        StaffAttendanceTransactionTable row = attendances.get(position);
        holder.name.setText(row.getStaffName() + " (" + row.getStaffRollNumber() + ")");
        holder.details.setText("Date : " + row.getDate()
                + "\nAttendance Date : " + row.getSelectedDate()
                + "\nMode : " + (row.getIsPeer() == 1 ? "Peer" : "Self") + (row.isManual() ? " (Manual)" : "")
                + "\nStatus : " + (row.isSynced() ? "Synced" : "Pending"));
    }

    @Override
    public int getItemCount() {
        return attendances == null ? 0 : attendances.size();
    }

    static class HistoryViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView details;

        HistoryViewHolder(LinearLayout row, TextView name, TextView details) {
            super(row);
            this.name = name;
            this.details = details;
        }
    }
}
