/*
 * Shows saved history images in a grid, in the reverse of the order HistoryBeanSqlUtil.searchAll
 * returns. The list is reloaded in onResume, so records deleted in HistoryImgListActivity are gone
 * when the user comes back. A tap opens HistoryImgListActivity at the tapped index. A long press
 * asks for confirmation, then removes the database row, the list entry and the image file.
 */
package com.alvenor.mlwaterimg.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.alvenor.mlwaterimg.Bean.HistoryBean;
import com.alvenor.mlwaterimg.Bean.HistoryBeanSqlUtil;
import com.alvenor.mlwaterimg.R;
import com.alvenor.mlwaterimg.Util.LayoutDialogUtil;
import com.brabevel.yyviewsdklibrary.View.TitleBarView;
import com.brabevel.yyviewsdklibrary.View.roundedimageview.RoundedImageView;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * 历史记录列表
 */
public class HistoryActivity extends BaseActivity {

    /**
     * Holds the reversed records; the adapter gets this same list object, so removals it makes
     * apply here too.
     */
    private List<HistoryBean> mHistoryList;
    private Intent mIntent;
    private HistoryAdapter mHistoryAdapter;

    TitleBarView mIdTitleBar;
    LinearLayout mIdEmpty;
    GridView mIdGridview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_img);
        initView();
        setTitle();
    }

    private void setTitle() {
        mIdTitleBar.setOnItemClickListener(new TitleBarView.onItemClickListener() {
            @Override
            public void onBackClick(View view) {
                finish();
            }

            @Override
            public void onMenuClick(View view) {

            }

            @Override
            public void onTitleClick(View view) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding on every resume picks up changes made on other screens.
        showListView();
    }

    private void showListView() {
        mHistoryList = HistoryBeanSqlUtil.getInstance().searchAll();
        // Only the empty-state view depends on the size; the grid is still given an adapter, with
        // zero items.
        if (mHistoryList.size() == 0) {
            mIdEmpty.setVisibility(View.VISIBLE);
        } else {
            mIdEmpty.setVisibility(View.GONE);
        }
        // HistoryImgListActivity reverses searchAll the same way, so the index sent with a tap
        // selects the same record there, provided rows come back in the same order.
        Collections.reverse(mHistoryList);

        // A new adapter is built on each call instead of updating the previous one.
        mHistoryAdapter = new HistoryAdapter(mHistoryList);
        mIdGridview.setAdapter(mHistoryAdapter);
    }

    private void initView() {
        mIdTitleBar = (TitleBarView) findViewById(R.id.id_title_bar);
        mIdEmpty = (LinearLayout) findViewById(R.id.id_empty);
        mIdGridview = (GridView) findViewById(R.id.id_gridview);
    }

    private class HistoryAdapter extends BaseAdapter{

        private List<HistoryBean> mList;

        public HistoryAdapter(List<HistoryBean> mList) {
            this.mList = mList;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View inflate = View.inflate(HistoryActivity.this, R.layout.item_history, null);
            RoundedImageView id_img = (RoundedImageView) inflate.findViewById(R.id.id_img);
            // position is final, so the click handlers below use the index this row was built for.
            final HistoryBean historyBean= mList.get(position);
            Glide.with(HistoryActivity.this).load(historyBean.getImgPathSrc()).into(id_img);
            inflate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToolTypeEnum.valueOf(historyBean.getType());
                    mIntent = new Intent(HistoryActivity.this,HistoryImgListActivity.class);
                    // Only the index is passed; the viewer reloads the records itself.
                    mIntent.putExtra("position",position);
                    startActivity(mIntent);
                }
            });

            inflate.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // Shows a title, a warning that the deletion cannot be undone, and cancel and
                    // confirm labels.
                    LayoutDialogUtil.showSureDialog(HistoryActivity.this, "温馨提示", "删除后不可恢复，您是否要删除该图片？",true,true,"取消", "确定删除", new LayoutDialogUtil.OnResultClickListener() {
                        @Override
                        public void result(boolean yesOrNo) {
                            if (yesOrNo) {
                                // Deletion order: database row by id, then the in-memory entry,
                                // then the file if it still exists.
                                HistoryBeanSqlUtil.getInstance().delByID(historyBean.getHistoryID());
                                mList.remove(position);
                                String imgPathSrc = historyBean.getImgPathSrc();
                                File file=new File(imgPathSrc);
                                if (file.exists()) {
                                    file.delete();
                                }
                                // When the last image is removed, showListView reloads from the
                                // database so the empty view appears. Otherwise the grid just
                                // redraws from the shortened list.
                                if (mList.size() == 0){
                                    showListView();
                                }else {
                                    HistoryAdapter.this.notifyDataSetChanged();
                                }
                            }
                        }
                    });

                    // Returning true consumes the long press, so the tap handler does not also
                    // fire.
                    return true;
                }
            });
            return inflate;
        }
    }
}
