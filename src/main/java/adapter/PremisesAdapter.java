package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calralio.riims.models.PremisesModel;

import java.util.ArrayList;

/**
 * Single-choice list of the reasons for punching outside the premises. A tap reports the entry to
 * the listener, which updates the selection and refreshes the list.
 */
public class PremisesAdapter extends RecyclerView.Adapter<PremisesAdapter.PremisesViewHolder> {

    public interface OnPremisesClickListener {
        void onPremisesClick(PremisesModel model, int position);
    }

    private final Context context;
    private final ArrayList<PremisesModel> premisesList;
    private final OnPremisesClickListener listener;

    public PremisesAdapter(Context context, ArrayList<PremisesModel> premisesList, OnPremisesClickListener listener) {
        this.context = context;
        this.premisesList = premisesList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public PremisesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_single_choice, parent, false);
        return new PremisesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PremisesViewHolder holder, int position) {
        PremisesModel model = premisesList.get(position);
        holder.nameView.setText(model.getName());
        holder.nameView.setChecked(model.isSelcted());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    listener.onPremisesClick(premisesList.get(adapterPosition), adapterPosition);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return premisesList.size();
    }

    static class PremisesViewHolder extends RecyclerView.ViewHolder {
        final CheckedTextView nameView;

        PremisesViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(android.R.id.text1);
        }
    }
}
