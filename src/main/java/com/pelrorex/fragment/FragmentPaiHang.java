/*
 * Shows a sports ranking list that is fetched from the server and filtered by three tabs (count,
 * calories, time) and three popup menus (sport, period, national or local). setViewdate must run
 * first, since it finds the views, fills lPaihangButton and triggers the first fetch through
 * setSelectPaihangButton(0, true). The popup menus keep no fields of their own: each writes its
 * chosen label into a TextView, and GetHisRank reads those labels back to build the request. When
 * the response arrives, the current user's value is adjusted and the list is sorted high to low,
 * then handed to the adapter. Each row is drawn by ViewHolder, which reads the fragment's position
 * to pick the unit label.
 */
package com.pelrorex.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ldoublem.myframework.base.BaseFragment;
import com.ldoublem.myframework.util.HttpUtil;
import com.ldoublem.myframework.util.SystemBarUtils;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.pelrorex.activity.ActivityMain;
import com.pelrorex.entity.PaiMing;
import com.pelrorex.entity.PaihangButton;
import com.pelrorex.entity.SportsGlobalInfo;
import com.pelrorex.entity.base.Msg;
import com.pelrorex.ldoublem.myframework.R;
import com.pelrorex.util.PopImageView;
import com.pelrorex.util.PopListView;

import in.srain.cube.views.list.ListViewDataAdapter;
import in.srain.cube.views.list.ViewHolderBase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentPaiHang extends BaseFragment implements View.OnClickListener{
	ActivityMain mActivityMain;
	/**
	 * Index in this list equals the tab code held in position, so the add order in setViewdate
	 * must stay count, calories, time.
	 */
	List<PaihangButton> lPaihangButton=new ArrayList<PaihangButton>();
	int position=0;//0代表次数，1代表卡路里，2代表时间
	TextView textTitle;
	TextView text_yes;
	TextView text_no;
	View v_cishu,v_kaluli,v_time,parentView;
	TextView tv_kaluli,tv_cishu,tv_time,tv_nowpm;
	LinearLayout ly_kaluli,ly_cishu,ly_time;
	ImageView iv_downsj;
	PopListView mPopView;
	PopImageView mPopImageView=null;
	ListView ly_paiming;
	private ListViewDataAdapter<PaiMing.UserPaiMing> mAdapter;
	public SwipyRefreshLayout mSwipyRefreshLayout;
	@Override
	protected int setViewId() {
		return R.layout.sport_fragment_paihang;
	}

	@SuppressLint("NewApi")
	@Override
	protected void setViewdate(View view) {
		// The cast assumes the host activity is ActivityMain; its user, device, HTTP helper, image
		// loader and offset fields are used throughout.
		mActivityMain=(ActivityMain) getActivity();
		parentView=view;
		mPopImageView=new PopImageView(getActivity());
		// Stored on the activity, so ViewHolder and PopImageView share these options; loading,
		// empty and failed images all show the app logo.
		mActivityMain.mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.applogo)
				.showImageForEmptyUri(R.drawable.applogo)
				.showImageOnFail(R.drawable.applogo)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)	
				.resetViewBeforeLoading(true)
				.displayer(new FadeInBitmapDisplayer(100))
				.build();
		mPopView = new PopListView(getActivity());
		// From API 19 the top bar gets padding equal to the status bar height.
		if (Build.VERSION.SDK_INT >= 19)  {
			view.findViewById(R.id.ly_bar).setPadding(0,SystemBarUtils.getStatusBarHeight(getActivity()),0,0);
		}
		tv_nowpm=(TextView)view.findViewById(R.id.tv_nowpm);
		ly_paiming=(ListView)view.findViewById(R.id.ly_paiming);
		mSwipyRefreshLayout=(SwipyRefreshLayout)view.findViewById(R.id.swipyrefreshlayout);
		mSwipyRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.google_blue),
				getResources().getColor(R.color.google_green),
				getResources().getColor(R.color.google_red),
				getResources().getColor(R.color.google_yellow));
		mSwipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
		// Pull events arrive in onRefresh below.
		mSwipyRefreshLayout.setOnRefreshListener(this);
		iv_downsj=(ImageView)view.findViewById(R.id.iv_downsj);
		iv_downsj.setVisibility(View.VISIBLE);
		ly_cishu=(LinearLayout)view.findViewById(R.id.ly_cishu);
		ly_cishu.setOnClickListener(this);
		tv_cishu=(TextView)view.findViewById(R.id.tv_cishu);
		v_cishu=(View)view.findViewById(R.id.v_cishu);
		// Each tab bundles its clickable layout, label and indicator view so
		// setSelectPaihangButton can restyle them together.
		lPaihangButton.add(new PaihangButton(ly_cishu, tv_cishu, v_cishu));

		ly_kaluli=(LinearLayout)view.findViewById(R.id.ly_kaluli);
		ly_kaluli.setOnClickListener(this);
		tv_kaluli=(TextView)view.findViewById(R.id.tv_kaluli);
		v_kaluli=(View)view.findViewById(R.id.v_kaluli);
		lPaihangButton.add(new PaihangButton(ly_kaluli, tv_kaluli, v_kaluli));

		ly_time=(LinearLayout)view.findViewById(R.id.ly_time);
		ly_time.setOnClickListener(this);
		tv_time=(TextView)view.findViewById(R.id.tv_time);
		v_time=(View)view.findViewById(R.id.v_time);
		lPaihangButton.add(new PaihangButton(ly_time, tv_time, v_time));



		/*标题的text*/
		textTitle=(TextView)view.findViewById(R.id.textTitle);
		// No device, or device type 1, gives the badminton title; a type outside 1 to 4 keeps the
		// layout's title text, and GetHisRank then may send no His_EquType.
		if(mActivityMain.getDevice()==null){
			textTitle.setText(getString(R.string.tv_ph_badminton)+getString(R.string.tv_ph_list));
		}else{
			if(mActivityMain.getDevice().getDevice_Type()==1){
				textTitle.setText(getString(R.string.tv_ph_badminton)+getString(R.string.tv_ph_list));
			}else if(mActivityMain.getDevice().getDevice_Type()==2){
				textTitle.setText(getString(R.string.tv_ph_rope_skipping)+getString(R.string.tv_ph_list));
			}else if(mActivityMain.getDevice().getDevice_Type()==3){
				textTitle.setText(getString(R.string.tv_ph_table_tennis)+getString(R.string.tv_ph_list));
			}else if(mActivityMain.getDevice().getDevice_Type()==4){
				textTitle.setText(getString(R.string.tv_ph_tennis)+getString(R.string.tv_ph_list));
			}
		}

		textTitle.setTextColor(getActivity().getResources().getColor(R.color.white));

		text_yes=(TextView)view.findViewById(R.id.text_yes);
		text_yes.setVisibility(View.VISIBLE);
		// GetHisRank compares this exact string, so the initial label also sets the initial period
		// to day.
		text_yes.setText(getString(R.string.tv_ph_day));
		text_yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The title's on-screen Y is used to compute the popup offset y*2+10, e.g. y 50
				// gives 110.
				int[] location = new int[2];
				textTitle.getLocationOnScreen(location); 
				int y = location[1];//获取在屏幕上的绝对坐标 
				List<String> ls=new ArrayList<String>();
				ls.add(getString(R.string.tv_ph_month));
				ls.add(getString(R.string.tv_ph_weeks));
				ls.add(getString(R.string.tv_ph_day));
				// The chosen label becomes the new state: it is written into text_yes and the list
				// is refetched with the swipe spinner shown.
				mPopView.showPopWindow(v,ls,y*2+10,2, new PopListView.OnPopSelect() {

					@Override
					public void onSelect(String s) {
						text_yes.setText(s);
						GetHisRank(false);
					}
				});
			}
		});

		text_no=(TextView)view.findViewById(R.id.text_no);
		text_no.setVisibility(View.VISIBLE);
		text_no.setText(getString(R.string.tv_ph_national));
		text_no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int[] location = new int[2];
				textTitle.getLocationOnScreen(location); 
				int y = location[1];//获取在屏幕上的绝对坐标 
				List<String> ls=new ArrayList<String>();
				ls.add(getString(R.string.tv_ph_national));
				ls.add(getString(R.string.tv_ph_local));
				mPopView.showPopWindow(v,ls,y*2+10,1, new PopListView.OnPopSelect() {

					@Override
					public void onSelect(String s) {
						text_no.setText(s);
						GetHisRank(false);
					}
				});

			}
		});
		textTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int[] location = new int[2];
				v.getLocationOnScreen(location); 
				int y = location[1];//获取在屏幕上的绝对坐标 
				List<String> ls=new ArrayList<String>();
				ls.add(getString(R.string.tv_ph_badminton));
				ls.add(getString(R.string.tv_ph_rope_skipping));
				ls.add(getString(R.string.tv_ph_table_tennis));
				ls.add(getString(R.string.tv_ph_tennis));
				mPopView.showPopWindow(v,ls,y*2+10,0, new PopListView.OnPopSelect() {

					@Override
					public void onSelect(String s) {
						// GetHisRank matches the sport with contains, so appending the list suffix
						// to the chosen name keeps it detectable.
						textTitle.setText(s+getString(R.string.tv_ph_list));
						GetHisRank(false);

					}
				});

			}
		});
		// The fragment is passed along with the class because ViewHolder is a non-static inner
		// class that needs its enclosing instance.
		mAdapter=new ListViewDataAdapter<PaiMing.UserPaiMing>();
		mAdapter.setViewHolderClass(this,ViewHolder.class);
		ly_paiming.setAdapter(mAdapter);
		// The first load uses isOpen true, which keeps the swipe spinner hidden and is also
		// forwarded to getInfo.
		setSelectPaihangButton(0, true);
	}


	/*获取排名
	 * 1.获取指定用户的历史排行信息
	 */
	private void GetHisRank(boolean isOpen){
		// The swipe spinner shows only for user-driven reloads (isOpen false); isOpen is also
		// passed as the last argument of getInfo.
		mSwipyRefreshLayout.setRefreshing(isOpen?false:true);
		Map<String,String> mapValue=new HashMap<String,String>();
		mapValue.put("User_Id",mActivityMain.getUserFromDb(false).getUser_Id()+"");
		// Tab codes 0, 1, 2 map to RankType 1, 2, 3.
		if(position==0){
			mapValue.put("RankType","1");
		}else if(position==1){
			mapValue.put("RankType","2");
		}else if(position==2){
			mapValue.put("RankType","3");
		}
		// If text_no holds neither label, no PlaceType is sent. The local choice needs a non-empty
		// user address; without one a toast is shown, the spinner is stopped and no request is
		// made.
		if(text_no.getText().toString().equals(getString(R.string.tv_ph_national))){
			mapValue.put("PlaceType","0");
		}else if(text_no.getText().toString().equals(getString(R.string.tv_ph_local))){
			mapValue.put("PlaceType","1");
			if(mActivityMain.getUserFromDb(false).getUser_Address()==null||mActivityMain.getUserFromDb(false).getUser_Address().equals("")){
				Toast.makeText(getActivity(),R.string.tv_personal_information , Toast.LENGTH_SHORT).show();
				mSwipyRefreshLayout.setRefreshing(false);
				return;
			}
			mapValue.put("User_Address",mActivityMain.getUserFromDb(false).getUser_Address());
		}
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Day, week and month map to DateType 1, 2, 3. This does not follow the popup's order,
		// which lists month first.
		if(text_yes.getText().toString().equals(getString(R.string.tv_ph_day))){
			mapValue.put("DateType","1");
		}else if(text_yes.getText().toString().equals(getString(R.string.tv_ph_weeks))){
			mapValue.put("DateType","2");
		}else if(text_yes.getText().toString().equals(getString(R.string.tv_ph_month))){
			mapValue.put("DateType","3");
		}
		// Checks run in this order and the first match wins.
		if(textTitle.getText().toString().contains(getString(R.string.tv_ph_badminton))){
			mapValue.put("His_EquType","1");
		}else if(textTitle.getText().toString().contains(getString(R.string.tv_ph_rope_skipping))){
			mapValue.put("His_EquType","2");
		}else if(textTitle.getText().toString().contains(getString(R.string.tv_ph_table_tennis))){
			mapValue.put("His_EquType","3");
		}else if(textTitle.getText().toString().contains(getString(R.string.tv_ph_tennis))){
			mapValue.put("His_EquType","4");
		}
		mActivityMain.mHttpUtil.getInfo(SportsGlobalInfo.httpUrl+SportsGlobalInfo.httpGetHisRank,mapValue,getString(R.string.is_loading), 
				getActivity(), new HttpUtil.OnGetInfo() {
			@Override
			public void OnSucceed(String v, Msg mMsg) {
				// An empty or unparsable result leaves the current list and rank text untouched.
				mSwipyRefreshLayout.setRefreshing(false);
				PaiMing pm=PaiMing.parsePaiMing(v);
				if(pm!=null&&pm.getList()!=null&&pm.getList().size()!=0){
					mAdapter.getDataList().clear();
					// Only the logged-in user's row gets the activity offset for the active tab
					// added. For example, a server value of 120 with phC 30 on the count tab
					// becomes "150.0".
					for(PaiMing.UserPaiMing up:pm.getList()){
						if(up.getUserid()==mActivityMain.getUserFromDb(false).getUser_Id()){
							float v3=Float.valueOf(up.getRankValue());
							if(position==0){
								v3+=mActivityMain.phC;
							}else if(position==1){
								v3+=mActivityMain.phK;
							}else if(position==2){
								v3+=mActivityMain.phT;
							}
							up.setRankValue(v3+"");
						}
					}
					List<PaiMing.UserPaiMing> l=pm.getList();
					// Sorts high to low. With first 80 and second 150, d1>d2 returns 1, so the 150
					// row comes first. The sort runs after the offset, so the user's row can move.
					Collections.sort(l, new Comparator<PaiMing.UserPaiMing>() {  
						public int compare(PaiMing.UserPaiMing first, PaiMing.UserPaiMing second) {  
							int ret = 0;  
							float d2 = Float.valueOf(first.getRankValue());  
							float d1 = Float.valueOf(second.getRankValue());  
							if(d1==d2)  
							{  
								ret = 0;  
							}else if(d1<d2)  
							{  
								ret = -1;  
							}else if(d1>d2)  
							{  
								ret = 1;  
							}  
							return ret;  
						}  
					});  
					mAdapter.getDataList().addAll(l);
					mAdapter.notifyDataSetChanged();
					// The rank text comes from the server response, not from the re-sorted list.
					tv_nowpm.setText(getString(R.string.tv_current_ranking_to)+" "+pm.getRank());
				}
			}

			@Override
			public void OnFailured(VolleyError error) {
				// A failure only stops the spinner, so the previous list stays on screen.
				mSwipyRefreshLayout.setRefreshing(false);
			}
		},isOpen);
	}

	@Override
	public void onClick(View v) {
		// Tapping the tab that is already selected does nothing; any other tab is selected and
		// refetched with the spinner shown.
		switch (v.getId()) {
		case R.id.ly_cishu:
			if(!isUpdate(0)){
				setSelectPaihangButton(0, false);
			}	
			break;
		case R.id.ly_kaluli:
			if(!isUpdate(1)){
				setSelectPaihangButton(1, false);
			}
			break;
		case R.id.ly_time:
			if(!isUpdate(2)){
				setSelectPaihangButton(2, false);
			}
			break;
		}
	}

	/*
	 * 用户是否点击的是当前列表项
	 */
	private boolean isUpdate(int p){
		// An index past the last tab counts as not selected.
		if(p>lPaihangButton.size()-1){
			return false;
		}
		return lPaihangButton.get(p).isSelect();
	}

	private void setSelectPaihangButton(int p,boolean isOpen){
		// Out-of-range indexes are ignored. The chosen tab gets the theme colour on its label and
		// indicator, and the others are reset to the normal text colour and a transparent
		// indicator.
		if(p>lPaihangButton.size()-1){
			return;
		}
		for(int i=0;i<lPaihangButton.size();i++){
			if(i==p){
				lPaihangButton.get(i).setSelect(true);
				lPaihangButton.get(i).getTv().setTextColor(getActivity().getResources().getColor(R.color.themeColor2));
				lPaihangButton.get(i).getV().setBackgroundColor(getActivity().getResources().getColor(R.color.themeColor2));
			}else{
				lPaihangButton.get(i).setSelect(false);
				lPaihangButton.get(i).getTv().setTextColor(getActivity().getResources().getColor(R.color.txt_color));
				lPaihangButton.get(i).getV().setBackgroundColor(getActivity().getResources().getColor(R.color.transparency));
			}
		}
		// position must be set before GetHisRank, which reads it for RankType and for the offset.
		position=p;
		GetHisRank(isOpen); 	

	}

	/**
	 * Binds one ranking entry to a list row; it uses the fragment's fields for the image loader,
	 * popup and active tab.
	 */
	private class ViewHolder extends ViewHolderBase<PaiMing.UserPaiMing> {
		TextView tv_pmname,tv_pm_sex_address,tv_pmvalue,tv_pmtype;
		RoundedImageView iv_photo;
		ImageView iv_pm;
		View v;
		LinearLayout ly_item;
		@Override
		public View createView(LayoutInflater layoutInflater) {
			// Inflated with no parent; the row root is kept in v so showData can set its
			// background.
			v=layoutInflater.inflate(R.layout.sport_list_paiming_item, null);
			tv_pmtype=(TextView)v.findViewById(R.id.tv_pmtype);
			tv_pmvalue=(TextView)v.findViewById(R.id.tv_pmvalue);
			tv_pm_sex_address=(TextView)v.findViewById(R.id.tv_pm_sex_address);
			tv_pmname=(TextView)v.findViewById(R.id.tv_pmname);
			iv_photo=(RoundedImageView)v.findViewById(R.id.iv_photo);
			iv_pm=(ImageView)v.findViewById(R.id.iv_pm);
			return v;
		}

		@Override
		public void showData(int position, final PaiMing.UserPaiMing n) {
			// Even rows are white and odd rows use the alternate colour, giving a striped list.
			if (position % 2 == 0) {
				this.v.setBackgroundResource(R.color.white);
			} else {
				this.v.setBackgroundResource(R.color.paiminbg);
			}
			
			if(n.getUsername()!=null&&!n.getUsername().equals("")){
				tv_pmname.setText(n.getUsername());
			}else{
				tv_pmname.setText("");
			}
			if(n.getUserHead()!=null&&!n.getUserHead().equals("")){
				mActivityMain.mImageloader.displayImage(SportsGlobalInfo.httpUrlFile+n.getUserHead(),
						iv_photo,mActivityMain.mOptions);
			}else{
				mActivityMain.mImageloader.displayImage("drawable://" + R.drawable.head_portrait_emal,
				iv_photo,mActivityMain.mOptions);
			}
			// The listener is set again on every bind, so a recycled row always opens the entry it
			// currently shows; the popup is anchored to the fragment's top bar.
			iv_photo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					mPopImageView.showPopWindow(parentView.findViewById(R.id.ly_bar), n,mActivityMain.mImageloader ,mActivityMain.mOptions,null);
				}
			});
			// The first three rows get medal images; the rest are INVISIBLE, which keeps their
			// space so the columns stay aligned.
			if((position+1)==1){
				iv_pm.setVisibility(View.VISIBLE);
				iv_pm.setBackgroundResource(R.drawable.pm_1st);
			}else if((position+1)==2){
				iv_pm.setVisibility(View.VISIBLE);
				iv_pm.setBackgroundResource(R.drawable.pm_2st);
			}else if((position+1)==3){
				iv_pm.setVisibility(View.VISIBLE);
				iv_pm.setBackgroundResource(R.drawable.pm_3st);
			}else{
				iv_pm.setVisibility(View.INVISIBLE);
			}
			// The address is followed by a full-width comma; a sex value of 0 shows male, and any
			// other value shows female.
			String address=n.getUseraddress()==null?"":(n.getUseraddress()+"，");
			String sex=n.getUserSex()==0?getString(R.string.tv_male):getString(R.string.tv_female);
			tv_pm_sex_address.setText(address+sex);
			// A missing value shows as 0, and the cast truncates, so "150.7" displays as 150.
			String value=n.getRankValue()==null?"0":n.getRankValue();
			float v1=Float.valueOf(value);
			tv_pmvalue.setText((int)v1+"");
			// FragmentPaiHang.this is needed because the position parameter, the row index, hides
			// the fragment's tab code.
			if(FragmentPaiHang.this.position==0){
				tv_pmtype.setText(getString(R.string.tv_ph_time));
			}else if(FragmentPaiHang.this.position==1){
				tv_pmtype.setText("kCal");
			}else if(FragmentPaiHang.this.position==2){
				tv_pmtype.setText(getString(R.string.tv_ph_minutes));	
			}
		}
	}

	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		super.onRefresh(direction);
		// Only top pulls reload, and the direction is set to TOP in setViewdate.
		if(direction==SwipyRefreshLayoutDirection.TOP){
			GetHisRank(false);
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the image popup if it is open, and otherwise calls geout. The method returns
        // true for every key, including keys other than back.
        if (keyCode == KeyEvent.KEYCODE_BACK){
        	if(mPopImageView==null){
        		mActivityMain.geout();
        	}else{
        		if(mPopImageView.isShow()){
        			mPopImageView.closePop(false);
        		}else{
        			mActivityMain.geout();
        		}
        	}
        }
        return true;
    }
}
