/*
 * Shows an ear diagram with acupoint overlay images for one body-area page. When the view is
 * created, the page index is read from the hosting Home activity's childPosition and selects one
 * row of pointsByPage. Each drawable in that row becomes an ImageView stacked in the eardiagram
 * FrameLayout, so the points are drawn over one another in array order. On destroy, an ad view, if
 * one is set, is removed from its container and its a() method is called.
 */
package com.syvimex.tens;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class EarOrganFragment extends Fragment{
	/**
	 * Each array lists the drawable resources for one page's points; a point such as shenmen
	 * appears in several arrays because each page is drawn on its own.
	 */
	private static final int[] headEarPoints = new int[] {
		R.drawable.e_shenmen_shenmen,
		R.drawable.h_pizhixia_subcortex,
		R.drawable.h_zhen_occiput
	};
	private static final int[] chestPoints = new int[] {
		R.drawable.a_chuiqian_anteriorearlobe,
		R.drawable.e_shenmen_shenmen,
		R.drawable.g_xin_heart,
		R.drawable.g_shen_kidney,
		R.drawable.h_pizhixia_subcortex
	};
	private static final int[] earEyePoints = new int[] {
		R.drawable.e_shenmen_shenmen,
		R.drawable.h_pizhixia_subcortex,
		R.drawable.b_jiaogan_sympathesis,
		R.drawable.g_xin_heart
	};
	private static final int[] liverPoints = new int[] {
		R.drawable.b_jiaogan_sympathesis,
		R.drawable.g_gan_liver,
		R.drawable.g_yidan_pancreasandgallbladder
	};
	private static final int[] digestivePoints = new int[] {
		R.drawable.g_gan_liver,
		R.drawable.g_pi_spleen,
		R.drawable.g_shierzhichang_doudenum,
		R.drawable.g_yidan_pancreasandgallbladder,
		R.drawable.g_wei_stomach
	};
	private static final int[] intestinePoints = new int[] {
		R.drawable.b_jiaogan_sympathesis,
		R.drawable.e_shenmen_shenmen,
		R.drawable.g_dachang_largeintestine,
		R.drawable.g_fei_lung,
		R.drawable.g_kou_mouth,
		R.drawable.g_neifenmi_endocrine,
		R.drawable.g_sanjiao_tripleenergy,
		R.drawable.g_wei_stomach,
		R.drawable.h_yuanzhong_centralrim
	};
	private static final int[] earHeadPoints = new int[] {
		R.drawable.b_erjian_earapex,
		R.drawable.b_jiaogan_sympathesis,
		R.drawable.e_jiaowoshang_supeiortriangularfossa,
		R.drawable.e_shenmen_shenmen,
		R.drawable.g_gan_liver,
		R.drawable.g_shen_kidney,
		R.drawable.g_xin_heart,
		R.drawable.h_e_forehead,
		R.drawable.h_pizhixia_subcortex,
		R.drawable.h_zhen_occiput
	};
	private static final int[] nasalPoints = new int[] {
		R.drawable.b_erjian_earapex,
		R.drawable.f_neibi_internalnose,
		R.drawable.f_yanhou_pharynxandlarynx,
		R.drawable.f_waibi_externalnose,
		R.drawable.g_dachang_largeintestine,
		R.drawable.g_fei_lung,
		R.drawable.g_neifenmi_endocrine,
		R.drawable.g_pi_spleen,
		R.drawable.g_qiguan_trachea,
		R.drawable.g_sanjiao_tripleenergy,
		R.drawable.g_shenshangxian_adrenalgland,
		R.drawable.g_wei_stomach
	};
	private static final int[] limbPoints = new int[] {
		R.drawable.c_jian_shoulder,
		R.drawable.c_suogu_clavicle,
		R.drawable.e_shenmen_shenmen,
		R.drawable.g_neifenmi_endocrine,
		R.drawable.g_shenshangxian_adrenalgland
	};
	private static final int[] viscusPoints = new int[] {
		R.drawable.e_neishengzhiqi_internalgenitals,
		R.drawable.e_shenmen_shenmen,
		R.drawable.g_gan_liver,
		R.drawable.g_neifenmi_endocrine,
		R.drawable.g_shen_kidney,
		R.drawable.g_tingjiao_angleofsuperiorconcha,
		R.drawable.h_pizhixia_subcortex,
		R.drawable.h_yuanzhong_centralrim
	};
	private static final int[] heartPoints = new int[] {
		R.drawable.b_jiaogan_sympathesis,
		R.drawable.e_neishengzhiqi_internalgenitals,
		R.drawable.e_shenmen_shenmen,
		R.drawable.g_gan_liver,
		R.drawable.g_neifenmi_endocrine,
		R.drawable.g_shen_kidney,
		R.drawable.h_pizhixia_subcortex,
		R.drawable.h_yuanzhong_centralrim,
		R.drawable.h_zhen_occiput
	};
	private static final int[] faceNeckPoints = new int[] {
		R.drawable.a_yan_eye,
		R.drawable.b_erjian_earapex,
		R.drawable.b_jiaogan_sympathesis,
		R.drawable.d_yaodizhui_lumbosacralvertebrae,
		R.drawable.e_shenmen_shenmen,
		R.drawable.g_gan_liver,
		R.drawable.g_pi_spleen,
		R.drawable.g_shen_kidney,
		R.drawable.g_shidao_esophagus,
		R.drawable.g_xin_heart,
		R.drawable.h_e_forehead,
		R.drawable.h_pizhixia_subcortex,
		R.drawable.h_zhen_occiput
	};
	private static final int[] nasalOrganPoints = new int[] {
		R.drawable.c_fengxi_windstream,
		R.drawable.f_neibi_internalnose,
		R.drawable.f_waibi_externalnose,
		R.drawable.g_fei_lung,
		R.drawable.g_neifenmi_endocrine,
		R.drawable.g_pi_spleen,
		R.drawable.g_shen_kidney,
		R.drawable.g_shenshangxian_adrenalgland,
		R.drawable.h_e_forehead
	};
	
	/**
	 * Row order defines the page numbering, so index 0 is headEarPoints and index 12 is
	 * digestivePoints, which differs from the declaration order above. The 13 rows must match the
	 * childPosition values Home supplies, because any index outside 0..12 throws
	 * ArrayIndexOutOfBoundsException in onCreateView.
	 */
	private static final int[][] pointsByPage = {
		headEarPoints,
		chestPoints, 
		earEyePoints,
		intestinePoints,		
		earHeadPoints,
		nasalPoints,
		limbPoints,
		viscusPoints,
		heartPoints,
		faceNeckPoints, 
		nasalOrganPoints,
		liverPoints,
		digestivePoints 	
	};
	
	/**
	 * Ad view of type com.google.ads.h; onDestroy acts on it only when it is non-null.
	 */
	private com.google.ads.h adView;	
	/**
	 * Copied from Home.childPosition in onCreateView and used as the row of pointsByPage.
	 */
	private int pageIndex;
	private boolean loaded = false;
	final private EarOrganFragment self = this;
	/**
	 * The container onDestroy removes adView from; it must be set whenever adView is non-null, or
	 * onDestroy throws NullPointerException.
	 */
	private LinearLayout adContainer;
	
	/**
	 * Creates the fragment without arguments; the page to show is taken from the activity later,
	 * in onCreateView.
	 */
	public static Fragment newInstance(Context context) {	
		EarOrganFragment f = new EarOrganFragment();
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false, so the inflated root is returned rather than added to container,
		// and the framework attaches it.
		ViewGroup root = (ViewGroup)inflater.inflate(R.layout.yourear, container, false);
		// The application context is used to build the point ImageViews instead of the activity.
		Context context = getActivity().getApplicationContext();					
		FrameLayout diagramLayout = (FrameLayout)root.findViewById(R.id.eardiagram)		;
		// The cast requires the host activity to be Home, or a ClassCastException is thrown; for
		// example, childPosition 3 selects intestinePoints and gives nine overlay images.
		pageIndex = ((Home)getActivity()).childPosition;
		
		for(int imgId=0;imgId<pointsByPage[pageIndex].length; imgId++){
			ImageView pointImage = new ImageView(context); 
			// All images go into the same FrameLayout with its default layout params, so later
			// entries in the row are drawn over earlier ones.
			pointImage.setImageResource(pointsByPage[pageIndex][imgId]);
			diagramLayout.addView(pointImage);
		}
		// Asks for a garbage collection after the images are decoded; the runtime may ignore the
		// request.
		System.gc();
		
		return root;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		 
		// Without an ad view there is nothing to clean up; the view is taken out of adContainer
		// before a() is called on it.
		if (adView != null) {
            adContainer.removeView(adView);
            adView.a();
        }
        }   	
}
