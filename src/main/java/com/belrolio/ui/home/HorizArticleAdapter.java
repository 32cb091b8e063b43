/*
 * Supplies a RecyclerView with article cards from dataList, which callers set through setDataList.
 * getItemViewType reports ARTICLE for every position, so onCreateViewHolder inflates
 * featured_article_item_horiz. Each card is full width when the list holds one article and 85% of
 * the screen width otherwise. onBindViewHolder then sets margins by position and passes the item
 * view to bindArticle, which fills the image, title and subtitle and opens the article's link on
 * click. Both sizing and margins read the list size at the moment a holder is created or bound.
 */
package com.belrolio.ui.home;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belrolio.model.ArticleData;
import com.belrolio.util.DeviceUtil;
import com.belrolio.util.ImageUtil;
import com.belrolio.util.LibUtil;
import com.belrolio.util.ResourceUtil;

import java.util.ArrayList;

public class HorizArticleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //<editor-fold desc="Constants">
    // Init
    final public static String TAG = "HorizArticleAdapter";
    // number of items per column, used to compute the total column count
    private static final int MAX_COLUMN_COUNT = 1;
    //</editor-fold>


    //<editor-fold desc="Members">
    // The list to be displayed by this adapter
    public ArrayList dataList;
    public Context context;

    //</editor-fold>

    //<editor-fold desc="Enum">
    public enum ArticleViewType {
        ARTICLE,
        ViewTypeEnum;

        /**
         * Ids are ordinals, so ARTICLE is 0, the value getItemViewType returns and isViewType
         * compares against.
         */
        public int getTypeId() {
            return ordinal();
        }
        public static ArticleViewType[] getAllTypes() {
            return new ArticleViewType[]{ARTICLE, ViewTypeEnum};
        }
    }

    //</editor-fold>

    //<editor-fold desc="Lifecycle">
    public HorizArticleAdapter(Context context) {
        // keep the context
        this.context = context;
    }
    //</editor-fold>

    //<editor-fold desc="Class functions">

    /**
     * Checks whether the type id matches the given view type
     */
    public final boolean isViewType(int typeIntVal, ArticleViewType type) {
        return typeIntVal == type.getTypeId();
    }

    /**
     * Child views are found by resource name through ResourceUtil, so the inflated layout must
     * contain article_image, article_title and article_subtitle; the click listener covers the
     * whole card and uses this item's linkUrl.
     */
    public static void bindArticle(View view, ArticleData data, Context context) {
        ImageView iv = (ImageView) ResourceUtil.getViewByString("article_image", view, context);
        ImageUtil.displayImage1(data.imgUrl, iv, 0, context);

        TextView tv = (TextView) ResourceUtil.getViewByString("article_title", view, context);
        tv.setText(data.title);

        tv = (TextView) ResourceUtil.getViewByString("article_subtitle", view, context);
        tv.setText(data.desc);

        // Open the article link on click
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LibUtil.gotoLinkUrl(data.linkUrl, context);
            }
        });
    }


    //</editor-fold>

    //<editor-fold desc="Android Methods">
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }


    @Override
    public int getItemViewType(int position) {
        // Currently we only have Article
        return ArticleViewType.ARTICLE.getTypeId();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int typeIntVal) {
        ArticleViewHolder holder;
        LayoutInflater inflater;
        View view = null;
        int layoutId = -1;
        Context context = this.context;
        // Counted the same way as in onBindViewHolder; a null list counts as 0 and so takes the
        // 85% width branch below.
        int countTotal = (int) Math.ceil((double) (dataList != null ? dataList.size() : 0) / MAX_COLUMN_COUNT);

        // Only ARTICLE resolves a layout; any other type id leaves layoutId at -1 and reaches the
        // exception at the end.
        if (isViewType(typeIntVal, ArticleViewType.ARTICLE)) {
            layoutId = ResourceUtil.getLayoutIdFromString("featured_article_item_horiz", context);
        }

        // Create view and ViewHolder
        if (layoutId != -1) {
            inflater = LayoutInflater.from(parent.getContext());
            if (inflater != null) {
                view = inflater.inflate(layoutId, parent, false);
                int screenWidth = DeviceUtil.getScreenWidth(context);
                // Inflating against parent without attaching gives the view params generated by
                // the RecyclerView, which is why they are cast to RecyclerView.LayoutParams.
                ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();

                // handle width based on total
                if (countTotal == 1) {
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                } else {
                    // Example: on a 1080 px wide screen the card gets Math.round(1080 * 0.85f) =
                    // 918 px.
                    params.width = Math.round(screenWidth * 0.85f); // 85% of the screen width for smaller width case
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                // apply to the view
                view.setLayoutParams(params);

                holder = new ArticleViewHolder(view);
                return holder;
            }
        }
        // Handle
        String msg = "error_unhandled_view_type " + typeIntVal;
        Log.e(TAG, msg);
        throw new RuntimeException(msg);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ArticleData data =  (ArticleData) dataList.get(position);
        Context context = this.context;

        int countTotal = (int) Math.ceil((double) (dataList != null ? dataList.size() : 0) / MAX_COLUMN_COUNT);
        ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();

        // Both dimensions are looked up by name in the app's own package, so page_generic_padding
        // and spacing_between_horiz_item_article must exist as dimen resources.
        Resources resource = context.getResources();
        int margin_page = resource.getDimensionPixelSize(resource.getIdentifier("page_generic_padding",
                "dimen", context.getPackageName()));
        int margin_item = resource.getDimensionPixelSize(resource.getIdentifier("spacing_between_horiz_item_article",
                "dimen", context.getPackageName()));

        // A lone article gets the page padding on both sides. With several, left margins are 0 and
        // every item but the last gets margin_item on its right; with 3 items, positions 0 and 1
        // get margin_item and position 2 gets 0.
        if (countTotal == 1) {
            if (params != null) {
                params.leftMargin = margin_page;
                params.rightMargin = margin_page;
            }
        } else {
            // apply spacing between the horizontal items
            if (params != null) {
                if (position == 0) {
                        params.leftMargin = 0;
                        params.rightMargin = margin_item;
                } else if (position == countTotal - 1) {
                        params.leftMargin = 0;
                        params.rightMargin = 0;
                } else {
                        params.leftMargin = 0;
                        params.rightMargin = margin_item;
                }
            }
        }
        // Setting the params again makes the view request a new layout, so the changed margins are
        // applied even to a recycled holder.
        holder.itemView.setLayoutParams(params);

        // Now handle the true binding
        int typeIntVal = holder.getItemViewType();
        ArticleViewHolder articleHolder = (ArticleViewHolder) holder;
        // Since getItemViewType only returns ARTICLE, every bound holder goes through bindArticle.
        if (isViewType(typeIntVal, ArticleViewType.ARTICLE)) {
            bindArticle(articleHolder.itemView, data, context);
        }
    }



    @Override
    public int getItemCount() {
        return (dataList != null ? dataList.size() : 0) ;
    }


    //</editor-fold>

    //<editor-fold desc="Class Methods">
    /**
     * Setter
     */
    public void setDataList(ArrayList<ArticleData> data) {
        this.dataList = data;
    }

    //</editor-fold>

    //<editor-fold desc="ViewHolder">

    public class ArticleViewHolder extends RecyclerView.ViewHolder {
        /**
         * Hides the base class itemView field; both refer to the view passed to the constructor.
         */
        public final View itemView;

        public ArticleViewHolder(View view) {
            super(view);
            itemView = view;
        }
    }
    //</editor-fold>
}
