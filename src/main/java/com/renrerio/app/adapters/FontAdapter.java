/*
 * Lists fonts given as asset paths, each row showing the word Preview in its own font; tapping a
 * row sets that font on the EditText passed to the constructor.
 */
package com.renrerio.app.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.renrerio.app.R;

import java.util.ArrayList;

public class FontAdapter
  extends RecyclerView.Adapter
{
  private Context context;
  private ArrayList<String> fontPaths;
  /**
   * Reassigned on every bind, so it only refers to the row bound last.
   */
  private TextView previewView;
  private EditText targetEditText;
  
  public FontAdapter(Context context, ArrayList<String> fontPaths, EditText targetEditText)
  {
    this.context = context;
    this.fontPaths = fontPaths;
    this.targetEditText = targetEditText;
  }
  
  public int getItemCount()
  {
    return this.fontPaths.size();
  }
  
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    return createFontHolder(parent, viewType);
  }
  
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
  {
    bindFont((FontViewHolder)holder, position);
  }
  
  public void bindFont(FontViewHolder holder, final int position)
  {
    this.previewView = ((TextView)holder.itemView.findViewById(R.id.item_fontTxt));
    // The typeface is loaded from assets again on each bind, and again on each tap in the
    // listener.
    Typeface typeface = Typeface.createFromAsset(this.context.getAssets(), this.fontPaths.get(position));
    this.previewView.setText("Preview");
    this.previewView.setTypeface(typeface);
    this.previewView.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        // Position is the one captured when the row was bound.
        FontAdapter.this.targetEditText.setTypeface(Typeface.createFromAsset(FontAdapter.this.context.getAssets(), FontAdapter.this.fontPaths.get(position)));
      }
    });
  }
  
  public FontViewHolder createFontHolder(ViewGroup parent, int viewType)
  {
    // With a null parent the root's layout_ attributes are not applied, so the row gets the
    // RecyclerView's default layout params.
    return new FontViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_fontview, null));
  }
  
  public class FontViewHolder
    extends RecyclerView.ViewHolder
  {
    public FontViewHolder(View view)
    {
      super(view);
    }
  }
}
