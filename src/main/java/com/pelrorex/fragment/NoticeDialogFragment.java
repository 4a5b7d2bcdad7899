/*
 * Shows a notice dialog with one picture loaded from a URL by the Universal Image Loader. The
 * static factory stores a click listener in a shared static field and passes both URLs through the
 * fragment arguments, which onCreate reads back before onCreateView builds the views. On creation
 * a line view plays an entry animation, and the picture is made visible only when that animation
 * ends. Tapping the picture hands the click URL to the listener; tapping anywhere else plays an
 * exit animation and dismisses the dialog once it finishes.
 */
package com.pelrorex.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.pelrorex.ldoublem.myframework.R;

public class NoticeDialogFragment extends DialogFragment {


    /**
     * Shared library singleton fetched in onCreate; initViews configures it before any display
     * call.
     */
    ImageLoader mImageloader = null;

    DisplayImageOptions mOptions = null;

    ImageView iv_bg;

    /**
     * Both stay empty strings when no arguments were set; an empty picture URL makes the loader
     * show the white drawable chosen for empty URIs in initViews.
     */
    String ClickUrl = "";
    String PicUrl = "";

    View view_line;
    /**
     * Entry animation for view_line; its end callback reveals the picture.
     */
    Animation anin_top;
    /**
     * Exit animation, loaded again on every dismiss tap.
     */
    Animation anout_bottom;
    Animation antranout_bottom;

 

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mImageloader = ImageLoader.getInstance();


        // Without arguments, as when the fragment is built without the factory, both URLs keep
        // their empty defaults.
        if (getArguments() != null) {

            PicUrl = getArguments().getString("PicUrl");
            ClickUrl = getArguments().getString("ClickUrl");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notice, container, false);
        // Views are wired here, after onCreate has filled the URL fields, because the image load
        // reads PicUrl.
        initViews(rootView);

        return rootView;
    }

    /**
     * Static, so it is shared by every instance. Each factory call replaces it, and the latest
     * listener serves all open dialogs until one of them is destroyed.
     */
    static NoticeDialogFragment.onClickImage monClickImage;

    /**
     * Example: getNoticeDialogFragment(pic, link, l) sets the static listener to l and returns a
     * new fragment whose argument bundle holds pic under "PicUrl" and link under "ClickUrl". The
     * listener goes into the static field, not the bundle.
     */
    public static NoticeDialogFragment getNoticeDialogFragment(String PicUrl, String ClickUrl, NoticeDialogFragment.onClickImage m) {

        monClickImage = m;

        Bundle args = new Bundle();
        args.putString("PicUrl", PicUrl);
        args.putString("ClickUrl", ClickUrl);
        NoticeDialogFragment _fragment = new NoticeDialogFragment();
        _fragment.setArguments(args);
        return _fragment;
    }

    public static interface onClickImage {
        void onClick(String url);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        monClickImage = null;
    }

    /**
     * Initialize view
     */
    private void initViews(View rootView) {

        // Runs on every view creation, before displayImage, which needs an initialized loader.
        mImageloader.init(ImageLoaderConfiguration.createDefault(getActivity()));

        // The same white drawable is used while loading, for an empty URI and on failure, so all
        // three cases look alike; RGB_565 takes two bytes per pixel instead of the four of
        // ARGB_8888.
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.whiteDrawable)   //设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.whiteDrawable)//设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.whiteDrawable)       //设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                .cacheOnDisc(true)//设置下载的图片是否缓存在SD卡中
                .considerExifParams(true)  //是否考虑JPEG图像EXIF参数（方向，旋转）
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)//设置图片的缩放方式
                .bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
                .resetViewBeforeLoading(true)  //设置图片在下载前是否重置，复位
                .displayer(new FadeInBitmapDisplayer(100))//是否图片加载好后渐入的动画时间
                .displayer(new RoundedBitmapDisplayer(20))//圆角显示
                .build();//构建完成

        anin_top = AnimationUtils.loadAnimation(getActivity(), R.anim.line_sacle_bottom_in);

        iv_bg = (ImageView) rootView.findViewById(R.id.iv_bg);

        // Loading starts at once, even though the picture stays hidden until the entry animation
        // ends.
        mImageloader.displayImage(PicUrl, iv_bg, mOptions);

        anin_top.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // The picture becomes visible only here, after view_line's entry animation has
                // finished.
                iv_bg.setVisibility(View.VISIBLE);

            }
        });

        view_line = rootView.findViewById(R.id.view_line);

        view_line.startAnimation(anin_top);

        // Taps anywhere on the root outside the picture start the dismiss sequence; the picture
        // has its own click listener, which takes taps on it instead.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnDiss();
            }
        });

        iv_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be null if none was passed or if onDestroy of any instance has
                // already cleared it.
                if (monClickImage != null) {
                    monClickImage.onClick(ClickUrl);
                }
            }
        });


    }

    /**
     * Dismisses in two stages: it starts the exit animation on view_line and calls dismiss only
     * from that animation's end callback, so the dialog stays open until the line has animated
     * out.
     */
    private void OnDiss() {
        anout_bottom = AnimationUtils.loadAnimation(getActivity(), R.anim.line_sacle_bottom_out);

        view_line.startAnimation(anout_bottom);
        // Attached just after starting; the animation advances only on later frames, so its end is
        // still reported.
        anout_bottom.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dismiss();

            }
        });
    }


}
