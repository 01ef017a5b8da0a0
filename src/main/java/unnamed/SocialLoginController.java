/*
 * Builds a dimmed full-screen overlay with a centered row of login platform buttons and a
 * top-right exit button, and forwards each click to a listener set by the caller. The constructor
 * calls init, which creates every view once. getView returns the root, which starts hidden, so the
 * host must attach it and make it visible. Which buttons appear is read from ShareManager only
 * during init; later changes to the enabled platforms do not affect an existing controller. A
 * click with no listener set does nothing.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import galmevel.viewController.ViewController;

public final class SocialLoginController extends ViewController {
	private Context context;
	
	private RelativeLayout rootLayout;
	
	private ImageView sinaWeiboIcon;
	private ImageView qqWeiboIcon;
	private ImageView renrenIcon;
	private ImageView facebookIcon;
	private ImageView moreIcon;
	private Button exitButton;
	
	private SinaWeiboListener sinaWeiboListener;
	private QqWeiboListener qqWeiboListener;
	private RenrenListener renrenListener;
	private FacebookListener facebookListener;
	private MoreListener moreListener;
	private ExitListener exitListener;
	
	/**
	 * Calling init here means getView returns a non-null layout as soon as the constructor
	 * finishes.
	 */
	public SocialLoginController(Context context) {
		this.context = context;
		init();
	}

	/**
	 * Returns the root with visibility GONE until the caller changes it.
	 */
	public View getView() {
		return rootLayout;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void init() {
		rootLayout = new RelativeLayout(context);
		// ARGB color: alpha 0xAA is 170 of 255, about 67% opaque black, so the screen behind shows
		// dimmed.
		rootLayout.setBackgroundColor(0xAA000000);
		
		LinearLayout buttonLayout = new LinearLayout(context);
		buttonLayout.setId(1);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		// The same two Drawable instances are placed into all five state lists below.
		Drawable buttonPressedDrawable = DrawableLoader.loadDrawable("galmevel_login_btn_bg_pressed.png");
		Drawable buttonNormalDrawable = DrawableLoader.loadDrawable("galmevel_login_btn_bg.png");
		
		// StateListDrawable uses the first entry whose states match, so WILD_CARD must come last.
		// If it came first, it would match every state and the pressed image would never show.
		StateListDrawable sinaWeiboButtonDrawable = new StateListDrawable();
		sinaWeiboButtonDrawable.addState(new int[] {android.R.attr.state_pressed}, buttonPressedDrawable);
		sinaWeiboButtonDrawable.addState(new int[] {android.R.attr.state_selected}, buttonPressedDrawable);
        sinaWeiboButtonDrawable.addState(StateSet.WILD_CARD, buttonNormalDrawable);
		
        StateListDrawable qqWeiboButtonDrawable = new StateListDrawable();
        qqWeiboButtonDrawable.addState(new int[] {android.R.attr.state_pressed}, buttonPressedDrawable);
        qqWeiboButtonDrawable.addState(new int[] {android.R.attr.state_selected}, buttonPressedDrawable);
        qqWeiboButtonDrawable.addState(StateSet.WILD_CARD, buttonNormalDrawable);
        
        StateListDrawable renrenButtonDrawable = new StateListDrawable();
        renrenButtonDrawable.addState(new int[] {android.R.attr.state_pressed}, buttonPressedDrawable);
        renrenButtonDrawable.addState(new int[] {android.R.attr.state_selected}, buttonPressedDrawable);
        renrenButtonDrawable.addState(StateSet.WILD_CARD, buttonNormalDrawable);
        
        StateListDrawable facebookButtonDrawable = new StateListDrawable();
        facebookButtonDrawable.addState(new int[] {android.R.attr.state_pressed}, buttonPressedDrawable);
        facebookButtonDrawable.addState(new int[] {android.R.attr.state_selected}, buttonPressedDrawable);
        facebookButtonDrawable.addState(StateSet.WILD_CARD, buttonNormalDrawable);
        
        StateListDrawable moreButtonDrawable = new StateListDrawable();
        moreButtonDrawable.addState(new int[] {android.R.attr.state_pressed}, buttonPressedDrawable);
        moreButtonDrawable.addState(new int[] {android.R.attr.state_selected}, buttonPressedDrawable);
        moreButtonDrawable.addState(StateSet.WILD_CARD, buttonNormalDrawable);
        
        // Converts dp to pixels for the current density. For example, 143 dp at density 2.0 gives
        // 286 px and 60 dp gives 120 px, and the cast truncates fractions.
        int logoWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 143, context.getResources().getDisplayMetrics());
        int logoHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, context.getResources().getDisplayMetrics());
        
        sinaWeiboIcon = new ImageView(context);
		sinaWeiboIcon.setImageDrawable(DrawableLoader.loadDrawable("galmevel_logo_sinaweibo.png"));
		sinaWeiboIcon.setBackgroundDrawable(sinaWeiboButtonDrawable);
		
		qqWeiboIcon = new ImageView(context);
		qqWeiboIcon.setImageDrawable(DrawableLoader.loadDrawable("galmevel_logo_qqweibo.png"));
		qqWeiboIcon.setBackgroundDrawable(qqWeiboButtonDrawable);
		
		renrenIcon = new ImageView(context);
		renrenIcon.setImageDrawable(DrawableLoader.loadDrawable("galmevel_logo_renren.png"));
		renrenIcon.setBackgroundDrawable(renrenButtonDrawable);
		
		facebookIcon = new ImageView(context);
		facebookIcon.setImageDrawable(DrawableLoader.loadDrawable("galmevel_logo_facebook.png"));
		facebookIcon.setBackgroundDrawable(facebookButtonDrawable);
		
		moreIcon = new ImageView(context);
		moreIcon.setImageDrawable(DrawableLoader.loadDrawable("galmevel_logo_sinaweibo.png"));
		moreIcon.setBackgroundDrawable(moreButtonDrawable);
		
		// One LayoutParams object is shared by every button added to the row. Its 5-pixel margins
		// are raw pixels, not dp.
		LinearLayout.LayoutParams sinaLp = new LinearLayout.LayoutParams(logoWidth, logoHeight);
		sinaLp.leftMargin = 5;
		sinaLp.rightMargin = 5;
		
		// only platforms enabled in the share manager get a button
		if (ShareManager.getInstance().isPlatformEnabled(1))
			buttonLayout.addView(sinaWeiboIcon, sinaLp);
		// Buttons are added in code order, so enabled ones appear left to right as 1 to 5.
		// Disabled buttons are still created and get click listeners, but they are never attached.
		// If no platform is enabled, the row is empty and only the exit button is visible.
		if (ShareManager.getInstance().isPlatformEnabled(2))
			buttonLayout.addView(qqWeiboIcon, sinaLp);
		if (ShareManager.getInstance().isPlatformEnabled(3))
			buttonLayout.addView(renrenIcon, sinaLp);
		if (ShareManager.getInstance().isPlatformEnabled(4))
			buttonLayout.addView(facebookIcon, sinaLp);
		if (ShareManager.getInstance().isPlatformEnabled(5))
			buttonLayout.addView(moreIcon, sinaLp);
		
		// WRAP_CONTENT plus CENTER_IN_PARENT keeps the row centered whatever number of buttons it
		// holds.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		rootLayout.addView(buttonLayout, lp);
		
		exitButton = new Button(context);
		exitButton.setBackgroundDrawable(DrawableLoader.loadDrawable("galmevel_btn_exit_weibologin.png"));
		// A 60 by 60 dp square; the background image is stretched to that size.
		lp = new RelativeLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, context.getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, context.getResources().getDisplayMetrics()));
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		rootLayout.addView(exitButton, lp);
		
		// swallow touches so they don't reach views underneath the overlay
		rootLayout.setOnTouchListener(new View.OnTouchListener() {
			// Returning true consumes every touch that reaches the overlay background, so taps
			// between buttons do not pass to views behind it. Buttons still receive their own
			// clicks because touches are dispatched to children first.
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		// The listener field is read at click time, so a setter called after init still takes
		// effect.
		sinaWeiboIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (sinaWeiboListener != null) {
					sinaWeiboListener.onSinaWeiboClick();
				}
			}
		});
		
		qqWeiboIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (qqWeiboListener != null) {
					qqWeiboListener.onQqWeiboClick();
				}
			}
		});
		
		renrenIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (renrenListener != null) {
					renrenListener.onRenrenClick();
				}
			}
		});
		
		facebookIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (facebookListener != null) {
					facebookListener.onFacebookClick();
				}
			}
		});
		
		moreIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (moreListener != null) {
					moreListener.onMoreClick();
				}
			}
		});
		
		// The exit button does not hide the overlay itself; any hiding has to happen in the
		// listener.
		exitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (exitListener != null) {
					exitListener.onExitClick();
				}
			}
		});
		
		// GONE rather than INVISIBLE, so the overlay takes no layout space until it is shown.
		rootLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Passing null stops forwarding; later clicks on that button are ignored.
	 */
	public void setSinaWeiboListener(SinaWeiboListener listener) {
		sinaWeiboListener = listener;
	}
	
	public void setQqWeiboListener(QqWeiboListener listener) {
		qqWeiboListener = listener;
	}
	
	public void setRenrenListener(RenrenListener listener) {
		renrenListener = listener;
	}
	
	public void setFacebookListener(FacebookListener listener) {
		facebookListener = listener;
	}
	
	public void setMoreListener(MoreListener listener) {
		this.moreListener = listener;
	}
	
	public void setExitListener(ExitListener listener) {
		exitListener = listener;
	}
	
	/**
	 * One single-method callback per button, so a caller can handle each button separately.
	 */
	public static interface SinaWeiboListener {
		public void onSinaWeiboClick();
	}

	public static interface QqWeiboListener {
		public void onQqWeiboClick();
	}
	
	public static interface RenrenListener {
		public void onRenrenClick();
	}
	
	public static interface FacebookListener {
		public void onFacebookClick();
	}
	
	public static interface MoreListener {
		public void onMoreClick();
	}
	
	public static interface ExitListener {
		public void onExitClick();
	}
}
