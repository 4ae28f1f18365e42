/*
 * Lists the files in the app's pictures folder as a grid of thumbnails and opens the pager gallery
 * at the tapped one. onResume rereads the folder each time the screen returns, so files deleted in
 * the gallery drop out, and it closes the screen when the folder is missing or empty. On a tap,
 * the adapter turns every file name into a full path, stores the array in
 * ViewPagerGalleryActivity's static imagesArray and sends the tapped index as the "position"
 * extra, so the gallery's list keeps the grid's order.
 */
package com.elverex.funnyfaces.makephoto.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elverex.funnyfaces.makephoto.R;
import com.elverex.funnyfaces.makephoto.ViewPagerGalleryActivity;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Two-column grid of the files saved under Pictures/"Fun Photo Collage Maker". Tapping one opens
 * ViewPagerGalleryActivity at that index.
 */
public class ShowSavedImagesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.showall_backgrounds_activity);
        // Shows the up arrow, which onOptionsItemSelected answers with finish.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter is rebuilt on every resume rather than once in onCreate, so files added or
        // deleted while this screen was hidden show up correctly.
        RecyclerView recyclerView = findViewById(R.id.allImagesRecycler);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "Fun Photo Collage Maker");
        // list() gives null when the folder does not exist or cannot be read, and an empty array
        // when it holds nothing; both close the screen.
        String[] filenames = mediaStorageDir.list();
        if (filenames != null && filenames.length != 0) {
            recyclerView.setAdapter(new ShowBackgroundsAdapter(filenames));

        } else {
            finish();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Holds the names returned by list() and the folder path; cell i shows file i.
     */
    private class ShowBackgroundsAdapter extends RecyclerView.Adapter<ShowBackgroundsAdapter.MyVieweHolder> {
        private String directoryPath;
        private String[] AllFileNames;

        public ShowBackgroundsAdapter(String[] fileNames) {
            this.AllFileNames = fileNames;

            // Same folder as in onResume, recomputed here so each name can be joined into a full
            // path.
            File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), "Fun Photo Collage Maker");
            this.directoryPath = mediaStorageDir.getAbsolutePath();
        }

        @Override
        public MyVieweHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.grid_image_item, parent, false);
            return new MyVieweHolder(view);
        }

        @Override
        public void onBindViewHolder(MyVieweHolder holder, int position) {
            Log.d("Folder", "onBindViewHolder: " + directoryPath + File.separator + AllFileNames[position]);
            // Each cell is loaded from disk, bypassing Picasso's memory cache, and resized to
            // 400x200 pixels, with the loading drawable shown until it arrives.
            Picasso.with(ShowSavedImagesActivity.this)
                    .load(new File(directoryPath + File.separator + AllFileNames[position]))
                    .placeholder(R.drawable.loading)
                    .skipMemoryCache()
                    .resize(400, 200)
                    .into(holder.imageView);
        }

        @Override
        public int getItemCount() {
            return AllFileNames.length;
        }


        public class MyVieweHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;
            public RelativeLayout relativeLayout;

            public MyVieweHolder(View itemView) {

                super(itemView);
                relativeLayout = itemView.findViewById(R.id.selecteedItem);
                imageView = itemView.findViewById(R.id.recyclerImageitem);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("ClickedItem", "onClick: " + getLayoutPosition());


                        // Full paths are built in the grid's own order, so getLayoutPosition
                        // points the gallery's list at the tapped picture.
                        String[] paths = new String[AllFileNames.length];
                        for (int i = 0; i < paths.length; i++) {
                            paths[i] = directoryPath + File.separator + AllFileNames[i];
                        }
                        // Set before startActivity because the gallery's onCreate copies this
                        // static array straight away.
                        ViewPagerGalleryActivity.imagesArray = paths;
                        Intent intent = new Intent(ShowSavedImagesActivity.this, ViewPagerGalleryActivity.class);
                        intent.putExtra("position", getLayoutPosition());
                        startActivity(intent);
                    }
                });

            }
        }
    }
}
