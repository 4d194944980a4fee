/*
 * Lists photo filters with a thumbnail and a readable name, and reports the filter a user taps to
 * the FilterListener given at construction. The constructor reads the filter folder's files, sorts
 * them by name and pairs the file at each position with a fixed filter. The sorted file order
 * therefore decides which thumbnail shows for which filter.
 */
package com.renrerio.app.singlephotoeditor.filters;

import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrerio.app.R;

import ja.burhanrashid52.photoeditor.PhotoFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter {

    /**
     * One row per entry: first is the thumbnail file, second the filter sent to the listener.
     */
    private List<Pair<File,PhotoFilter>> filterItems = new ArrayList<>();
    private FilterListener listener;
    /**
     * Folder contents sorted by file name. Position i here becomes the thumbnail of the i-th
     * filter in buildFilterItems.
     */
    private ArrayList<File> filterFiles=new ArrayList<>();

    public FilterAdapter(FilterListener listener) {
        this.listener = listener;
        // Thumbnails come from the filter folder that AssetDownloader fills under the app's
        // external data directory. Until it is there the list stays empty.
        File filterFolder = new File(Environment.getExternalStorageDirectory().toString()+ File.separator+"Android/data/com.renrerio.app"+File.separator+"filter");
        // listFiles returns null when the folder is missing or unreadable, and the null check
        // turns that into an empty list.
        File[] files = filterFolder.listFiles();
        if (files != null) filterFiles.addAll(Arrays.asList(files));
        // Plain String comparison is case sensitive and not numeric, so a name containing 10 sorts
        // before one containing 2 at the same place.
        Collections.sort(filterFiles, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                return o1.getName().compareTo(o2.getName());
            }
        });
        buildFilterItems();
    }

    /**
     * Pairs the sorted files with 24 filters in a fixed order. With fewer files, get throws at the
     * first missing index and the catch keeps the pairs added so far. For example, 5 files give
     * NONE through DOCUMENTARY, and an empty folder gives no rows; files past the 24th are not
     * shown.
     */
    private void buildFilterItems() {
        try {
            filterItems.add(new Pair<>(filterFiles.get(0), PhotoFilter.NONE));
            filterItems.add(new Pair(filterFiles.get(1), PhotoFilter.AUTO_FIX));
            filterItems.add(new Pair(filterFiles.get(2), PhotoFilter.BRIGHTNESS));
            filterItems.add(new Pair(filterFiles.get(3), PhotoFilter.CONTRAST));
            filterItems.add(new Pair(filterFiles.get(4), PhotoFilter.DOCUMENTARY));
            filterItems.add(new Pair(filterFiles.get(5), PhotoFilter.DUE_TONE));
            filterItems.add(new Pair(filterFiles.get(6), PhotoFilter.FILL_LIGHT));
            filterItems.add(new Pair(filterFiles.get(7), PhotoFilter.FISH_EYE));
            filterItems.add(new Pair(filterFiles.get(8), PhotoFilter.GRAIN));
            filterItems.add(new Pair(filterFiles.get(9), PhotoFilter.GRAY_SCALE));
            filterItems.add(new Pair(filterFiles.get(10), PhotoFilter.LOMISH));
            filterItems.add(new Pair(filterFiles.get(11), PhotoFilter.NEGATIVE));
            filterItems.add(new Pair(filterFiles.get(12), PhotoFilter.POSTERIZE));
            filterItems.add(new Pair(filterFiles.get(13), PhotoFilter.SATURATE));
            filterItems.add(new Pair(filterFiles.get(14), PhotoFilter.SEPIA));
            filterItems.add(new Pair(filterFiles.get(15), PhotoFilter.SHARPEN));
            filterItems.add(new Pair(filterFiles.get(16), PhotoFilter.TEMPERATURE));
            filterItems.add(new Pair(filterFiles.get(17), PhotoFilter.TINT));
            filterItems.add(new Pair(filterFiles.get(18), PhotoFilter.VIGNETTE));
            filterItems.add(new Pair(filterFiles.get(19), PhotoFilter.CROSS_PROCESS));
            filterItems.add(new Pair(filterFiles.get(20), PhotoFilter.BLACK_WHITE));
            filterItems.add(new Pair(filterFiles.get(21), PhotoFilter.FLIP_HORIZONTAL));
            filterItems.add(new Pair(filterFiles.get(22), PhotoFilter.FLIP_VERTICAL));
            filterItems.add(new Pair(filterFiles.get(23), PhotoFilter.ROTATE));
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public int getItemCount() {
        return filterItems.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFilterViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFilterViewHolder((FilterViewHolder) holder, position);
    }

    public void bindFilterViewHolder(FilterViewHolder holder, int position) {
        Pair<File,PhotoFilter> item = filterItems.get(position);
        holder.thumbnail.setImageURI(Uri.fromFile(item.first));
        // The label is the enum constant's name with underscores turned into spaces, e.g.
        // FILL_LIGHT shows as FILL LIGHT.
        holder.nameText.setText(item.second.name().replace("_", " "));
    }

    public FilterViewHolder createFilterViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_filter_view, parent, false);
        return new FilterViewHolder(root);
    }

    class FilterViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView nameText;

        FilterViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.imgFilterView);
            nameText = (TextView) itemView.findViewById(R.id.txtFilterName);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives the row's current position, so a reused view
                    // reports the filter now bound to it.
                    listener.onFilterSelected(filterItems.get(getAdapterPosition()).second);
                }
            });
        }
    }

}
