/*
 * Shows a horizontal strip of cover previews for one pack, numbered from 1. The adapter builds the
 * cover numbers up front. For each row the view holder first hides its image and spinner, then
 * picks an image source. A pack with a positive id and state 3 reads a JPEG from the pack's
 * directory. Any other pack with a positive id fetches a remote image through ImageLoader. A pack
 * with an id of zero or less uses a bundled drawable resource.
 */
package ui.garnetor;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import app.garnetor.GarneTorInfo;
import app.image.ImageLoader;

import earth.rasull.forestgrass.alarmclock.R;

import java.io.File;
import java.util.ArrayList;

public class CoverPreviewAdapter extends RecyclerView.Adapter<CoverPreviewAdapter.PreviewViewHolder> {

    /**
     * Cover numbers are 1-based, so position 0 shows cover 1. With amount 5 the list is [1, 2, 3,
     * 4, 5], and an amount of zero or less gives no rows.
     */
    private ArrayList<Integer> coverNumbers;
    private GarneTorInfo garneTor;




    public CoverPreviewAdapter(GarneTorInfo garneTor, int amount) {
        this.garneTor = garneTor;
        coverNumbers = new ArrayList<>();
        for(int i = 1; i <= amount; i++) {
            coverNumbers.add(i);
        }
    }


    @Override
    public int getItemCount() {
        return coverNumbers != null ? coverNumbers.size() : 0;
    }



    @Override
    public void onBindViewHolder(final PreviewViewHolder holder, int position) {
        // Resetting first keeps a recycled holder from showing the previous cover or spinner while
        // the new one is bound.
        holder.resetViews();
        if (coverNumbers == null) {
            return;
        }
        holder.bindCover(garneTor, coverNumbers.get(position));
    }


    @Override
    public PreviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.cover_pack_image_list_item_view, parent, false);
        return new PreviewViewHolder(v);
    }



    public static class PreviewViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private ProgressBar progressBar;
        /**
         * Each holder creates its own ImageLoader, so loaders are not shared across rows.
         */
        ImageLoader imageLoader = new ImageLoader();


        public PreviewViewHolder(View v) {
            super(v);
            iconView = v.findViewById(R.id.itemIcon);
            progressBar = v.findViewById(R.id.progressBar);
            resetViews();
        }


        public void resetViews() {
            iconView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }


        public void bindCover(GarneTorInfo pack, int coverNumber) {
            if (pack.getGarneTorId() > 0) {
                // state 3: the pack's images are stored on the device
                if (pack.getState() == 3) {
                    // For cover 2 the path is dirPath/landscape/cover_2.jpg.
                    // Drawable.createFromPath returns null when the file can't be decoded, so the
                    // view is made visible with no image.
                    Drawable drawable = Drawable.createFromPath(pack.getDirPath() + File.separator + "landscape" + File.separator + "cover_" + coverNumber + ".jpg");
                    iconView.setImageDrawable(drawable);
                } else {
                    // The host is read from the garnetor.host system property, with a built-in
                    // default. The path ends in pack id and cover number, so pack 7, cover 3 ends
                    // in /7/cover_3.jpg.
                    String url = System.getProperty("garnetor.host", "https://covers.example") + "/img/affirmator/garneTorPreview/" + pack.getGarneTorId() + "/cover_" + coverNumber + ".jpg";
                    if (url == null) {
                        resetViews();
                        return;
                    }
                    // The progress bar and the value 200 are passed to ImageLoader unchanged.
                    imageLoader.load(iconView, progressBar, url, 200);
                }
            } else {
                // Packs with an id of zero or less use a drawable named preview_cover_n, addressed
                // through an android.resource URI.
                Uri uri = Uri.parse("android.resource://earth.rasull.forestgrass.affirmator/drawable/preview_cover_" + coverNumber);
                iconView.setImageURI(uri);
            }
            // Reached by every branch, so the image view is shown even when a remote load is still
            // running.
            iconView.setVisibility(View.VISIBLE);
        }

    }

}
