// Stand-in for gun0912.tedbottompicker.TedBottomPicker (TedBottomPicker): a support bottom-sheet dialog listing
// the image files (.jpg .jpeg .png .gif .bmp .webp) in the public Pictures folder, newest first. With an
// OnMultiImageSelectedListener it is in multi-pick mode: a tap adds an image (a second tap takes it out again)
// and the complete button hands the picks to the listener, or with fewer than the minimum count shows the
// min-count error text as a Toast. Otherwise a tap hands that one image to the OnImageSelectedListener at once.
// Images go out as file: Uris. With no images to pick, the empty-selection text is shown instead of the list.
// There is no title and no camera tile.
package gun0912.tedbottompicker;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TedBottomPicker extends BottomSheetDialogFragment {

    private Builder builder;
    private final ArrayList<Uri> picked = new ArrayList<>();

    public void show(FragmentManager fragmentManager) {
        show(fragmentManager, "TedBottomPicker");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        List<File> images = findImages();
        if (images.isEmpty()) {
            TextView empty = new TextView(context);
            // Here the empty-selection text stands for a folder with no images. In the real picker
            // it fills the row of picks while none has been chosen yet.
            empty.setText(builder.emptySelectionText);
            layout.addView(empty);
        } else {
            int tileSize = (int) (100 * context.getResources().getDisplayMetrics().density);
            ArrayAdapter<File> adapter = new ArrayAdapter<File>(context, 0, images) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    ImageView tile = convertView != null ? (ImageView) convertView : new ImageView(parent.getContext());
                    tile.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tileSize));
                    tile.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    tile.setImageBitmap(BitmapFactory.decodeFile(images.get(position).getPath()));
                    // A picked tile is only dimmed. The real picker also lists the picks in a row
                    // above the grid.
                    tile.setAlpha(picked.contains(Uri.fromFile(images.get(position))) ? 0.4f : 1f);
                    return tile;
                }
            };
            GridView grid = new GridView(context);
            grid.setNumColumns(3);
            grid.setAdapter(adapter);
            grid.setOnItemClickListener((parent, view, position, id) -> {
                Uri uri = Uri.fromFile(images.get(position));
                if (builder.onMultiImageSelectedListener != null) {
                    if (!picked.remove(uri)) {
                        picked.add(uri);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    builder.onImageSelectedListener.onImageSelected(uri);
                    dismiss();
                }
            });
            layout.addView(grid);
        }
        if (builder.onMultiImageSelectedListener != null) {
            Button complete = new Button(context);
            complete.setText(builder.completeButtonText);
            complete.setOnClickListener(v -> {
                if (picked.size() < builder.selectMinCount) {
                    Toast.makeText(getContext(), builder.selectMinCountErrorText, Toast.LENGTH_SHORT).show();
                } else {
                    builder.onMultiImageSelectedListener.onImagesSelected(new ArrayList<>(picked));
                    dismiss();
                }
            });
            layout.addView(complete);
        }
        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog puts this view into its bottom sheet, whose behavior sets how much shows at first.
        if (builder.peekHeight > 0) {
            BottomSheetBehavior.from((View) getView().getParent()).setPeekHeight(builder.peekHeight);
        }
    }

    private static List<File> findImages() {
        List<File> images = new ArrayList<>();
        // Only files lying directly in this folder are listed, not those in subfolders. The real
        // picker reads the device's whole image gallery through MediaStore.
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().toLowerCase().matches(".+\\.(jpe?g|png|gif|bmp|webp)")) {
                    images.add(file);
                }
            }
        }
        images.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        return images;
    }

    public interface OnImageSelectedListener {
        void onImageSelected(Uri uri);
    }

    public interface OnMultiImageSelectedListener {
        void onImagesSelected(ArrayList<Uri> uriList);
    }

    public static class Builder {

        OnImageSelectedListener onImageSelectedListener;
        OnMultiImageSelectedListener onMultiImageSelectedListener;
        int peekHeight;
        int selectMinCount;
        String selectMinCountErrorText;
        String emptySelectionText;
        String completeButtonText;

        /** The dialog takes its own context when shown. */
        public Builder(Context context) {
        }

        public Builder setOnImageSelectedListener(OnImageSelectedListener listener) {
            onImageSelectedListener = listener;
            return this;
        }

        public Builder setOnMultiImageSelectedListener(OnMultiImageSelectedListener listener) {
            onMultiImageSelectedListener = listener;
            return this;
        }

        /** In pixels; unset, the bottom sheet keeps its own peek height. */
        public Builder setPeekHeight(int peekHeight) {
            this.peekHeight = peekHeight;
            return this;
        }

        /** There is no title here, so there is nothing to show or hide. */
        public Builder showTitle(boolean showTitle) {
            return this;
        }

        /** There is no camera tile here, so there is nothing to show or hide. */
        public Builder showCameraTile(boolean showCameraTile) {
            return this;
        }

        public Builder setSelectMinCount(int selectMinCount) {
            this.selectMinCount = selectMinCount;
            return this;
        }

        public Builder setSelectMinCountErrorText(String text) {
            selectMinCountErrorText = text;
            return this;
        }

        public Builder setEmptySelectionText(String text) {
            emptySelectionText = text;
            return this;
        }

        public Builder setCompleteButtonText(String text) {
            completeButtonText = text;
            return this;
        }

        public TedBottomPicker create() {
            TedBottomPicker picker = new TedBottomPicker();
            picker.builder = this;
            return picker;
        }
    }
}
