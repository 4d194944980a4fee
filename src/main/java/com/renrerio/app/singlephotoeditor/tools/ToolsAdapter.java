/*
 * Shows the editing tools as rows with an icon and a label, and reports the tapped tool's type to
 * the ToolListener given at construction. The list is built once in the constructor, and its order
 * is the order of the rows.
 */
package com.renrerio.app.singlephotoeditor.tools;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrerio.app.R;

import java.util.ArrayList;
import java.util.List;

public class ToolsAdapter extends RecyclerView.Adapter  {
    private ToolListener listener;
    /**
     * Fixed after construction. getItemCount, binding and clicks all read from it by position.
     */
    private List<ToolItem> items = new ArrayList<>();

    public ToolsAdapter(ToolListener listener) {
        this.listener = listener;
        // Each entry joins a shown label, a drawable resource and the ToolType sent on tap. Five
        // tools are listed, from Brush to Emoji.
        items.add(new ToolItem("Brush", R.drawable.ic_brush, ToolType.BRUSH));
        items.add(new ToolItem("Text", R.drawable.ic_text, ToolType.TEXT));
        items.add(new ToolItem("Eraser", R.drawable.ic_eraser, ToolType.ERASER));
        items.add(new ToolItem("Filter", R.drawable.ic_photo_filter, ToolType.FILTER));
        items.add(new ToolItem("Emoji", R.drawable.ic_insert_emoticon, ToolType.EMOJI));
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createToolViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindToolViewHolder((ToolViewHolder)holder,position);
    }

    public void bindToolViewHolder(ToolViewHolder holder,int position){
        ToolItem item = items.get(position);
        holder.label.setText(item.label);
        holder.icon.setImageResource(item.iconRes);
    }
    public ToolViewHolder createToolViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false since the RecyclerView adds the row to the list itself.
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_editing_tools, parent, false);
        return new ToolViewHolder(root);
    }

    class ToolViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView label;

        ToolViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.imgToolIcon);
            label = (TextView) itemView.findViewById(R.id.txtTool);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current adapter position picks the item, so a reused view reports the
                    // tool now bound to it.
                    listener.onToolSelected(items.get(getAdapterPosition()).type);
                }
            });
        }
    }

    /**
     * Holds one row's label, icon resource and tool type.
     */
    class ToolItem {
        private String label;
        private int iconRes;
        private ToolType type;

        ToolItem(String label, int iconRes, ToolType type) {
            this.label = label;
            this.iconRes = iconRes;
            this.type = type;
        }
    }

    /**
     * Receives the ToolType of the tapped row.
     */
    public interface ToolListener {
        void onToolSelected(ToolType toolType);
    }

}
