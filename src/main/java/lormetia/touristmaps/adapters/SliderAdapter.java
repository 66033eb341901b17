/*
 * Supplies one ViewPager page per ImageLink, each showing an image loaded by Picasso from a fixed
 * slider path and stretched with FIT_XY. Tapping a page opens its link through an ACTION_VIEW
 * intent. instantiateItem returns the page view itself as the key object, which is why
 * isViewFromObject compares by identity and destroyItem casts the object back to a View to remove
 * it.
 */
package lormetia.touristmaps.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

import lormetia.touristmaps.R;
import lormetia.touristmaps.model.ImageLink;

public class SliderAdapter extends PagerAdapter {
    private Context context;
    private List<ImageLink> slides;
    private LayoutInflater inflater;
    public SliderAdapter(Context context, List<ImageLink> slides){
        this.context=context;
        this.slides=slides;
    }
    @Override
    public int getCount() {
        return slides.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The key object from instantiateItem is the page view itself, so identity comparison is
        // enough.
        return view==o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        inflater=(LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null root, so layout params from the XML root are dropped and the
        // ViewPager supplies its own.
        View v =inflater.inflate(R.layout.custom_layout,null);
        ImageView slideImageView=(ImageView)v.findViewById(R.id.imageView);
        slideImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        Picasso.get().load("http://media.example/app/images/sliders/"+slides.get(position).getImage())
                .into(slideImageView);
        v.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // A null or empty link makes the tap do nothing. Otherwise the link text gets an
                // http scheme prefix and a trailing slash before it is parsed as a Uri.
                if(slides.get(position).getLink()!=null&&!slides.get(position).getLink().isEmpty()) {
                    Intent browseIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://" + slides.get(position).getLink() + "/"));
                    context.startActivity(browseIntent);
                }
            }
        });
        ViewPager vp=(ViewPager)container;
        vp.addView(v,0);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ViewPager vp=(ViewPager)container;
        View v =(View)object;
        // Removes the exact view created in instantiateItem for this position.
        vp.removeView(v);
    }
}
