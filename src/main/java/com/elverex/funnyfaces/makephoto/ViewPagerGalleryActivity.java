/*
 * Shows saved pictures one per page, full screen, with a toolbar to share, delete or set the shown
 * picture as wallpaper. The caller fills the static imagesArray and passes a "position" extra.
 * onCreate copies the array into imagesAL, and the adapter, the three dialog actions and the
 * delete step all index that list by the pager's current item. Each action runs only after its
 * yes/no dialog is confirmed. Tapping a page toggles the toolbar, and leaving with back reopens
 * the saved-images grid.
 */
package com.elverex.funnyfaces.makephoto;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elverex.funnyfaces.makephoto.activities.ShowSavedImagesActivity;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class ViewPagerGalleryActivity extends Activity {

    private static final String TAG = "GalleryAct";
    ViewPager viewPager;
    /**
     * Replaced by a new adapter on every updateViewPager call; being static, it is shared by all
     * instances of this activity.
     */
    static ImagesAdapter imagesadapter;
    /**
     * Holds whichever decode ran last, because every page built by the adapter writes it and so do
     * share and wallpaper.
     */
    Bitmap bitmap;
    ImageView imageView_share, imageView_delete, imageView_setas;
    /**
     * Media-store URI of the picture most recently shared.
     */
    Uri path;
    /**
     * Absolute file paths that must be set before this activity starts, because onCreate copies
     * them with Arrays.asList, which throws on a null array.
     */
    public static String[] imagesArray;
    /**
     * Index from the launch intent, 1 when the extra is absent; updateViewPager always returns the
     * pager to it.
     */
    int position;
    ArrayList<String> imagesAL = new ArrayList<>();
    /**
     * Flipped by each tap on a page and passed to setToolbarHidden.
     */
    boolean toolbarHidden = false;
    LinearLayout linearLayout;
    public static final String bannerIDFB = "YOUR_FB_BANNER_PLACEMENT_ID";
    AdView adViewFB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewpagergallery);


        // Banner of 50dp height, placed in the fbadd_page4 container and loaded at once; onDestroy
        // releases it.
        adViewFB = new AdView(this, bannerIDFB, AdSize.BANNER_HEIGHT_50);
        RelativeLayout relativeLayout = findViewById(R.id.fbadd_page4);
        relativeLayout.addView(adViewFB);
        adViewFB.loadAd();

        position = getIntent().getIntExtra("position", 1);
        // Copying into an ArrayList gives a list that can shrink on delete; the list from
        // Arrays.asList alone is fixed-size, and the copy also leaves imagesArray untouched.
        imagesAL = new ArrayList<>(Arrays.asList(imagesArray));
        Log.e("TAG", "onCreate: " + position + "  and " + imagesArray);

        linearLayout = findViewById(R.id.linear_toolbar);
        imageView_share = findViewById(R.id.imageView_share);
        imageView_delete = findViewById(R.id.imageview_delete);
        imageView_setas = findViewById(R.id.imageview_setas);
        imageView_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On yes, the current page's file is decoded at full size and inserted into the
                // media store, and the resulting content URI is sent through an ACTION_SEND
                // chooser.
                new AlertDialog.Builder(ViewPagerGalleryActivity.this)
                        .setMessage(getResources().getString(R.string.share_msg))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int which) {
                                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                                share.setType("image/*");

                                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                                // Read when yes is pressed, so it is the page on screen at that
                                // moment.
                                int pos = viewPager.getCurrentItem();
                                bitmap = BitmapFactory.decodeFile(imagesAL.get(pos));

                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                                // The media store gets its own copy of the picture titled "Title";
                                // the returned string is its content URI.
                                String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "Title", null);
                                // insertImage gives null when the store can't take the picture.
                                if (path == null) {
                                    Snackbar.make(viewPager, "The picture could not be shared", Snackbar.LENGTH_SHORT).show();
                                    return;
                                }

                                ViewPagerGalleryActivity.this.path = Uri.parse(path);
                                Log.d("TAG", "onClick: " + ViewPagerGalleryActivity.this.path);
                                share.putExtra(Intent.EXTRA_STREAM, ViewPagerGalleryActivity.this.path);
                                startActivity(Intent.createChooser(share, "Select"));
                                dialog.dismiss();


                                Log.d("TAG", "onClick: ");
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }
        });

        imageView_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // On yes, the current file is removed from storage and from imagesAL, then the
                // pager is rebuilt over what is left.
                new AlertDialog.Builder(ViewPagerGalleryActivity.this)
                        .setMessage(getResources().getString(R.string.delete_msg))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int which) {


                                boolean isFileDeleted;
                                int pos = viewPager.getCurrentItem();
                                String completeFilePath = imagesAL.get(pos);
                                Log.d(TAG, "onClick: " + completeFilePath);

                                // The result is only logged; the entry leaves the list whether or
                                // not the file was actually deleted.
                                isFileDeleted = deleteFileFromStoarage(completeFilePath);

                                // Removes by value, so the first entry equal to this path is
                                // dropped.
                                imagesAL.remove(completeFilePath);
                                imagesadapter.notifyDataSetChanged();
                                // Builds a fresh adapter over the shorter list and moves back to
                                // the launch index, not to the neighbour of the deleted page.
                                updateViewPager();
                                // With no pictures left there is nothing to page through, so the
                                // activity closes.
                                if (imagesAL.size() <= 0) {

                                    finish();
                                } else {
                                    Log.d(TAG, "onClick: " + isFileDeleted);
                                    dialog.dismiss();

                                    Log.d("TAG", "onClick: ");
                                }

                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }
        });


        imageView_setas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On yes, the current file is decoded at full size and handed to WallpaperManager.
                // On success a snackbar shows and the activity finishes; on IOException the trace
                // is printed and the activity stays open.
                new AlertDialog.Builder(ViewPagerGalleryActivity.this)
                        .setMessage(getResources().getString(R.string.setas_msg))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int which) {
                                WallpaperManager wallpapermanager = WallpaperManager.getInstance(ViewPagerGalleryActivity.this);
                                try {
                                    Log.d(TAG, "onClick: 123 ");
                                    int pos = viewPager.getCurrentItem();
                                    bitmap = BitmapFactory.decodeFile(imagesAL.get(pos));

                                    wallpapermanager.setBitmap(bitmap);

                                    Snackbar.make(ViewPagerGalleryActivity.this.viewPager,"Wallpaper has been set",Snackbar.LENGTH_SHORT).show();
                                    finish();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();

            }
        });


        // Looked up only after the listeners above are attached, which works because they read
        // viewPager only when clicked.
        viewPager = findViewById(R.id.pager1);
        // Starts with the toolbar shown, matching the initial toolbarHidden of false.
        setToolbarHidden(false);

        updateViewPager();
        viewPager.setCurrentItem(position);
    }

    /**
     * The adapter does not override getItemPosition, so the default rule keeps existing pages on
     * notifyDataSetChanged; setting a new adapter is what makes a removed picture disappear.
     */
    private void updateViewPager() {
        imagesadapter = new ImagesAdapter();
        viewPager.setAdapter(imagesadapter);
        viewPager.setCurrentItem(position);
    }

    /**
     * True hides the toolbar, linearLayout, and false shows it. Since toolbarHidden starts false,
     * the toolbar is visible at first.
     */
    private void setToolbarHidden(boolean toolbarHidden) {


        if (toolbarHidden) {
            linearLayout.setVisibility(View.GONE);


        } else {
            linearLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The path is external storage + separator + "DualShadow" + fName, so fName must start with a
     * separator to land inside that folder; the delete result is discarded.
     */
    private void deleteRecordFile(String fName) {

        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "DualShadow" + fName);
        file.delete();
    }

    /**
     * Stores inImage in the media store as a JPEG titled "Title" and returns its content URI, or
     * null when the store can't take it.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return path == null ? null : Uri.parse(path);
    }

    /**
     * Returns File.delete's result, which is false when the file could not be removed, including
     * when it does not exist.
     */
    private boolean deleteFileFromStoarage(String completeFilePath) {
        File file = new File(completeFilePath);
        return file.delete();
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity, then a new grid is started, which rereads the folder in
        // its onResume.
        super.onBackPressed();
        Intent intent = new Intent(this, ShowSavedImagesActivity.class);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        // Releases the banner before the activity is torn down.
        if (adViewFB != null) {
            adViewFB.destroy();
        }
        super.onDestroy();
    }

    /**
     * One page per entry of imagesAL; each page is an ImageView that also serves as the page's key
     * object.
     */
    class ImagesAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imagesAL.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the key, so an identity check matches
            // each page to its view.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(getApplicationContext());
            int pos = viewPager.getCurrentItem();
            Log.e(TAG, "instantiateItem: " + imagesAL.get(position).toString() + "positon" + pos);
            // Each page decodes the file scaled down by powers of two until it is no larger than
            // the screen, so neighbouring pages don't hold full-size pictures, and overwrites the
            // shared bitmap field that share and wallpaper also write.
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions into outWidth and outHeight, without
            // allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagesAL.get(position), options);
            // Uses the display's longer side, so the limit holds whichever way the picture is
            // oriented.
            int screen = Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
            options.inSampleSize = 1;
            // Example: a 4000x3000 picture on a 1080x1920 screen gives screen 1920. Since 4000/1
            // and 4000/2 exceed 1920 but 4000/4 = 1000 does not, inSampleSize ends at 4 and the
            // decode comes out about 1000x750.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > screen) {
                options.inSampleSize *= 2;
            }
            // The second pass decodes the pixels at the chosen sample size.
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(imagesAL.get(position), options);
            imageView.setImageBitmap(bitmap);
            container.addView(imageView);

            // tapping the image toggles the toolbar
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toolbarHidden = !toolbarHidden;
                    setToolbarHidden(toolbarHidden);
                }
            });

            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same ImageView that instantiateItem added for this page.
            container.removeView((ImageView) object);
        }
    }
}
