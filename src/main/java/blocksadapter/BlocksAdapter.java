package blocksadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calralio.riims.models.Blocks;

import java.util.ArrayList;

/**
 * Spinner adapter for the block list of the My Locations screen: each entry shows the block's
 * geo_location name.
 */
public class BlocksAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<Blocks> blocks;

    public BlocksAdapter(Context context, ArrayList<Blocks> blocks) {
        this.context = context;
        this.blocks = blocks;
    }

    @Override
    public int getCount() {
        return blocks == null ? 0 : blocks.size();
    }

    @Override
    public Blocks getItem(int position) {
        return blocks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return blocks.get(position).getGeo_location_id();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    private View bind(int position, View convertView, ViewGroup parent, int layout) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(blocks.get(position).getGeo_location());
        return view;
    }
}
