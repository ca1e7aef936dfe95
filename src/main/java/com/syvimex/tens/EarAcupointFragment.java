/*
 * Builds an ear-diagram screen by stacking several decoded drawables in one FrameLayout, choosing
 * the set of drawables from the host activity's current child position. onCreateView reads that
 * position from the Home activity, adds one ImageView per drawable of the matching row in
 * pointsByRegion, and sets Settings.fragmentShown to true. onDestroy removes the stacked views,
 * recycles the bitmap held by pointImage and sets the flag back to false. Because the page is read
 * from the activity rather than from fragment arguments, the activity's childPosition must be set
 * before the view is created.
 */
package com.syvimex.tens;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class EarAcupointFragment extends Fragment{
	/**
	 * A single drawable, so page 0 shows one composite image instead of a stack.
	 */
	private static final int[] allPoints = new int[] {
		R.drawable.allaps
	};
	private static final int[] facePoints = new int[] {
		R.drawable.a_biantaoti_tonsil,
		R.drawable.a_chuiqian_anteriorearlobe,
		R.drawable.a_he_jaw,
		R.drawable.a_mianjia_cheek,
		R.drawable.a_neier_internalear,
		R.drawable.a_she_tongue,
		R.drawable.a_ya_tooth,
		R.drawable.a_yan_eye
	};
	private static final int[] earPoints = new int[] {
		R.drawable.b_erjian_earapex,
		R.drawable.b_erzhong_earcenter,
		R.drawable.b_gangmen_anus,
		R.drawable.b_jiaogan_sympathesis,
		R.drawable.b_luner_helix2,
		R.drawable.b_lunsan_helix3,
		R.drawable.b_lunsi_helix4,
		R.drawable.b_lunyi_helix1,
		R.drawable.b_niaodao_urethra,
		R.drawable.b_waishengzhiqi_externalgenitals,
		R.drawable.b_zhichang_rectum 		
	};
	private static final int[] upperLimbPoints = new int[] {
		R.drawable.c_fengxi_windstream,
		R.drawable.c_jian_shoulder,
		R.drawable.c_suogu_clavicle,
		R.drawable.c_wan_wrist,
		R.drawable.c_zhi_finger,
		R.drawable.c_zhou_elbow
	};
	private static final int[] lowerBodyPoints = new int[] {
		R.drawable.d_fu_abdomen,
		R.drawable.d_gen_heel,
		R.drawable.d_huai_ankle,
		R.drawable.d_jingzhui_cervicalvertebrae,
		R.drawable.d_kuan_hip,
		R.drawable.d_tun_gluteus,
		R.drawable.d_xi_knee,
		R.drawable.d_xiong_chest,
		R.drawable.d_xiongzhui_thoracicvertebrae,
		R.drawable.d_yaodizhui_lumbosacralvertebrae,
		R.drawable.d_zhi_toe,
		R.drawable.d_zuogushengjing_sciaticnerve		
	};
	private static final int[] earFossaPoints = new int[] {
		R.drawable.e_jiaowoshang_supeiortriangularfossa,
		R.drawable.e_jiaowozhong_middletriangularfossa,
		R.drawable.e_neishengzhiqi_internalgenitals,
		R.drawable.e_penqiang_pelvis,
		R.drawable.e_shenmen_shenmen
	};
	private static final int[] nosePoints = new int[] {
		R.drawable.f_neibi_internalnose,
		R.drawable.f_pingjian_apexoftragus,
		R.drawable.f_waibi_externalnose,
		R.drawable.f_waier_externalear,
		R.drawable.f_yanhou_pharynxandlarynx
	};
	private static final int[] organPoints = new int[] {
		R.drawable.g_benmen_cardia,
		R.drawable.g_dachang_largeintestine,
		R.drawable.g_fei_lung,
		R.drawable.g_gan_liver,
		R.drawable.g_kou_mouth,
		R.drawable.g_lanwei_appendix,
		R.drawable.g_neifenmi_endocrine,
		R.drawable.g_pangguang_bladder,
		R.drawable.g_pi_spleen,
		R.drawable.g_qiguan_trachea,
		R.drawable.g_sanjiao_tripleenergy,
		R.drawable.g_shen_kidney,
		R.drawable.g_shenshangxian_adrenalgland,
		R.drawable.g_shidao_esophagus,
		R.drawable.g_shierzhichang_doudenum,
		R.drawable.g_shuniaoguan_ureter,
		R.drawable.g_tingjiao_angleofsuperiorconcha,
		R.drawable.g_tingzhong_centerofsuperiorconcha,
		R.drawable.g_wei_stomach,
		R.drawable.g_xiaochang_smallintestine,
		R.drawable.g_xin_heart,
		R.drawable.g_yidan_pancreasandgallbladder
	};
	private static final int[] headPoints = new int[] {
		R.drawable.h_duipingjian_apexofantitragus,
		R.drawable.h_e_forehead,
		R.drawable.h_jing_neck,
		R.drawable.h_nie_temple,
		R.drawable.h_pizhixia_subcortex,
		R.drawable.h_yuanzhong_centralrim,
		R.drawable.h_zhen_occiput,
	};
	private static final int[] ledIds = new int[] {
		R.id.leftled00
	};
	/**
	 * Rows are indexed by Home.childPosition, so row 0 is the single composite image and rows 1 to
	 * 8 are the regions; a position outside 0..8 throws ArrayIndexOutOfBoundsException in
	 * onCreateView.
	 */
	private static final int[][] pointsByRegion = {
		allPoints,		
		facePoints,
		earPoints, 
		upperLimbPoints,		
		lowerBodyPoints,
		earFossaPoints,
		nosePoints,
		organPoints,
		headPoints
	};
	
	private com.google.ads.h adView;	
	private int pageIndex;
	private boolean loaded = false;
	final private EarAcupointFragment self = this;
	
	private FrameLayout diagramLayout;
	private ImageView pointImage;
	private LinearLayout adContainer;
	
	/**
	 * The context argument is not used and no arguments Bundle is set, so every instance is
	 * identical until onCreateView reads its page from the activity.
	 */
	public static Fragment newInstance(Context context) {	
		EarAcupointFragment f = new EarAcupointFragment();
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with attachToRoot false, because the fragment manager attaches the returned
		// root itself.
		ViewGroup root = (ViewGroup)inflater.inflate(R.layout.yourear, container, false);
		diagramLayout = (FrameLayout)root.findViewById(R.id.eardiagram);
		diagramLayout.setOnClickListener(new EarDiagramClickListener(this));
		// The cast throws ClassCastException if the host is not a Home; for example, a
		// childPosition of 2 selects earPoints and stacks 11 images.
		pageIndex = ((Home)getActivity()).childPosition;			
		Context context = getActivity().getApplicationContext();
				
		TextView textView = (TextView)root.findViewById(R.id.title_tv); 
		// The title is only replaced when the activity's groupPosition is 0; otherwise the
		// layout's own text stays.
		if(((Home)getActivity()).groupPosition == 0){
			textView.setText(Home.labelTable[0][pageIndex]);
		}
		// FrameLayout draws its children at the same origin in insertion order, so each image is
		// layered over the previous ones to form one composite diagram.
		for(int imgId=0;imgId<pointsByRegion[pageIndex].length; imgId++){
			pointImage = new ImageView(context); 
			// Each drawable is decoded to a full Bitmap, and pointImage is overwritten each pass,
			// so after the loop it refers only to the last ImageView added.
			pointImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), pointsByRegion[pageIndex][imgId]));
			diagramLayout.addView(pointImage);
		}		
		System.gc();
		
		// Set only after all images are added, so the flag means the diagram has been built.
		Settings.fragmentShown = true; 
		return root;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		 
		if (adView != null) { 
			adContainer.removeView(adView); 
            adView.a();
        }
				
		// Detaches every stacked ImageView before the layout reference is dropped.
		diagramLayout.removeAllViews();
		diagramLayout = null;
		
		// Only the bitmap of the last ImageView created in onCreateView is reached through
		// pointImage and recycled here; every row in pointsByRegion has at least one entry, so the
		// loop has set pointImage.
		BitmapDrawable drawable = (BitmapDrawable)pointImage.getDrawable();
		Bitmap bitmap = drawable.getBitmap();
		bitmap.recycle();
		pointImage.setImageDrawable(null);
		pointImage=null;
		
		// Cleared after teardown so other code reading Settings sees the diagram as gone.
		Settings.fragmentShown = false;
		System.gc();
        }   	
}
