package attendanceadapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calralio.riims.models.StaffData;
import com.calralio.riims.staff.attendance.EmployeeAttendanceTable;
import com.calralio.riims.util.MySharedPreference;

import java.util.ArrayList;
import java.util.List;

/**
 * The older report screen's list: the days of every attendance table received, one row per day
 * with the in time, out time and status.
 */
public class StaffAttendanceAdapter extends RecyclerView.Adapter<StaffAttendanceAdapter.DayViewHolder> {

    private final List<StaffData> days = new ArrayList<>();
    private final MySharedPreference preferences;
    private final Context context;

    public StaffAttendanceAdapter(List<EmployeeAttendanceTable> attendanceTables, MySharedPreference preferences, Context context) {
        this.preferences = preferences;
        this.context = context;
        if (attendanceTables != null) {
            for (EmployeeAttendanceTable table : attendanceTables) {
                if (table != null && table.getStaffData() != null) {
                    days.addAll(table.getStaffData());
                }
            }
        }
    }

    @Override
    public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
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
        return new DayViewHolder(row, date, details);
    }

    @Override
    public void onBindViewHolder(DayViewHolder holder, int position) {
        StaffData day = days.get(position);
        holder.date.setText(day.getDate());
        holder.details.setText("In Time : " + day.getMin_time() + "    Out Time : " + day.getOut_time()
                + "\nStatus : " + day.getStatus());
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    static class DayViewHolder extends RecyclerView.ViewHolder {
        final TextView date;
        final TextView details;

        DayViewHolder(LinearLayout row, TextView date, TextView details) {
            super(row);
            this.date = date;
            this.details = details;
        }
    }
}
