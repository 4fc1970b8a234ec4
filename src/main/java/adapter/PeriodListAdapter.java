package adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calralio.riims.models.PeriodModel;

import java.util.ArrayList;

/**
 * The period picker's rows: one period name per row; a tap hands the period and its position to
 * the OnItemClickListener.
 */
public class PeriodListAdapter extends RecyclerView.Adapter<PeriodListAdapter.PeriodViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(PeriodModel periodModel, int position);
    }

    private final Context context;
    private final ArrayList<PeriodModel> periods;
    private final OnItemClickListener listener;

    public PeriodListAdapter(Context context, ArrayList<PeriodModel> periods, OnItemClickListener listener) {
        this.context = context;
        this.periods = periods;
        this.listener = listener;
    }

    @Override
    public PeriodViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView text = new TextView(parent.getContext());
        int pad = (int) (14 * parent.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setTextSize(16);
        text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new PeriodViewHolder(text);
    }

    @Override
    public void onBindViewHolder(PeriodViewHolder holder, int position) {
        PeriodModel period = periods.get(position);
        holder.name.setText(period.getName());
        holder.name.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) {
                listener.onItemClick(periods.get(pos), pos);
            }
        });
    }

    @Override
    public long getItemId(int position) {
        // Stable ids (the caller turns them on): the period's own id.
        return periods.get(position).getId();
    }

    @Override
    public int getItemCount() {
        return periods == null ? 0 : periods.size();
    }

    static class PeriodViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        PeriodViewHolder(TextView name) {
            super(name);
            this.name = name;
        }
    }
}
