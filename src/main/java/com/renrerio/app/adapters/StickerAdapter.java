/*
 * Shows the files in MyApplication.stickerFiles and, on a tap, sends the tapped file to the
 * constructor's handler as a message with what 100. An entry equal to download.png in the app's
 * external Android/data folder is a placeholder drawn with a download icon; tapping it as the last
 * of exactly 12 entries, before stickersDownloaded is set, starts PhotoSetDownloader, whose what
 * 100 reply sets the flag and rebinds the list.
 */
package com.renrerio.app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.renrerio.app.MyApplication;
import com.renrerio.app.R;
import com.renrerio.app.utils.PhotoSetDownloader;

import java.io.File;

public class StickerAdapter
  extends RecyclerView.Adapter
{
  private Context context;
  private Handler handler;
  /**
   * Overwritten on every bind; it only points at the row bound last.
   */
  private ImageView stickerView;
  
  public StickerAdapter(Context context, Handler handler)
  {
    this.context = context;
    this.handler = handler;
  }
  
  public int getItemCount()
  {
    return MyApplication.stickerFiles.size();
  }
  
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    return createStickerHolder(parent, viewType);
  }
  
  /**
   * The listener keeps the bind-time position; notifyDataSetChanged rebinds every row, which gives
   * each listener a fresh one.
   */
  public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint({"RecyclerView"}) int position)
  {
    bindSticker((StickerViewHolder)holder, position);
  }
  
  public void bindSticker(StickerViewHolder holder, @SuppressLint({"RecyclerView"}) final int position)
  {
    try
    {
      this.stickerView = ((ImageView)holder.itemView.findViewById(R.id.item_sticker));
      // File.equals compares path strings, so only an entry built with exactly this path counts as
      // the placeholder.
      if (new File(Environment.getExternalStorageDirectory().toString() + File.separator + "Android/data/" + this.context.getPackageName() + File.separator + "download.png").equals(MyApplication.stickerFiles.get(position))) {
        Glide.with(this.context).load(Integer.valueOf(R.drawable.iv_download)).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(this.stickerView);
      } else {
        this.stickerView.setImageURI(Uri.fromFile(MyApplication.stickerFiles.get(position)));
      }
      this.stickerView.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          // Tapping the download placeholder at the end of the list starts downloading more images.
          if ((MyApplication.stickerFiles.size() - 1 == position) && (!MyApplication.stickersDownloaded) && (MyApplication.stickerFiles.size() == 12))
          {
            Glide.with(StickerAdapter.this.context).load(Integer.valueOf(R.drawable.download_loader)).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into((ImageView) view);
            Toast.makeText(StickerAdapter.this.context, "Please wait, Downloading for new images", Toast.LENGTH_SHORT).show();
            Handler downloadHandler = new Handler(new Handler.Callback()
            {
              public boolean handleMessage(Message message)
              {
                // Any other reply leaves the flag false, so a later tap on the placeholder can
                // start the download again.
                if (message.what == 100)
                {
                  MyApplication.stickersDownloaded = true;
                  StickerAdapter.this.notifyDataSetChanged();
                }
                return false;
              }
            });
            // The set name is the folder of the entry before the placeholder: at position 11,
            // entry 10 such as /x/pack/a.png has parent /x/pack, so pack is passed.
            new PhotoSetDownloader(StickerAdapter.this.context, new File(MyApplication.stickerFiles.get(position - 1).getParent()).getName(), downloadHandler);
            return;
          }
          // Any other tap reports the tapped file with what 100. This includes the placeholder
          // once stickersDownloaded is set, or when the list is not exactly 12 long.
          Message message = new Message();
          message.what = 100;
          message.obj = MyApplication.stickerFiles.get(position);
          StickerAdapter.this.handler.sendMessage(message);
        }
      });
    }
    catch (Exception ex) {}
  }
  
  public StickerViewHolder createStickerHolder(ViewGroup parent, int viewType)
  {
    return new StickerViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_stickerview, null));
  }
  
  class StickerViewHolder
    extends RecyclerView.ViewHolder
  {
    StickerViewHolder(View view)
    {
      super(view);
    }
  }
}
