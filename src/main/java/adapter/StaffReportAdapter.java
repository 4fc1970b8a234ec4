package adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calralio.riims.models.StaffData;
import com.calralio.riims.staff.attendance.EmployeeAttendanceTable;
import com.calralio.riims.util.MySharedPreference;

import java.util.List;

/**
 * One month's attendance report of the logged-in staff member: one row per day with the in time,
 * out time and status, tinted with the day's bgcolor from the server.
 */
public class StaffReportAdapter extends RecyclerView.Adapter<StaffReportAdapter.ReportViewHolder> {

    private final EmployeeAttendanceTable attendanceTable;
    private final List<StaffData> staffList;
    private final MySharedPreference preferences;
    private final Context context;

    public StaffReportAdapter(EmployeeAttendanceTable attendanceTable, List<StaffData> staffList, MySharedPreference preferences, Context context) {
        this.attendanceTable = attendanceTable;
        this.staffList = staffList;
        this.preferences = preferences;
        this.context = context;
    }

    @Override
    public ReportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (12 * parent.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView date = new TextView(parent.getContext());
        date.setTextSize(16);
        TextView details = new TextView(parent.getContext());
        row.addView(date);
        row.addView(details);
        return new ReportViewHolder(row, date, details);
    }

    @Override
    public void onBindViewHolder(ReportViewHolder holder, int position) {
        StaffData day = staffList.get(position);
        holder.date.setText(day.getDate());
        holder.details.setText("In Time : " + valueOrDash(day.getMin_time())
                + "    Out Time : " + valueOrDash(day.getOut_time())
                + "\nStatus : " + valueOrDash(day.getStatus()));
        int background = Color.TRANSPARENT;
        if (day.getBgcolor() != null && !day.getBgcolor().isEmpty()) {
            try {
                background = Color.parseColor(day.getBgcolor());
            } catch (IllegalArgumentException e) {
                background = Color.TRANSPARENT;
            }
        }
        holder.itemView.setBackgroundColor(background);
    }

    private static String valueOrDash(String value) {
        return value == null || value.isEmpty() ? "-" : value;
    }

    @Override
    public int getItemCount() {
        return staffList == null ? 0 : staffList.size();
    }

    static class ReportViewHolder extends RecyclerView.ViewHolder {
        final TextView date;
        final TextView details;

        ReportViewHolder(LinearLayout row, TextView date, TextView details) {
            super(row);
            this.date = date;
            this.details = details;
        }
    }
}
