/*
 * Builds and runs a share panel: a text box with an 80-character counter and a send button, plus,
 * in video mode, a frame strip whose slider picks picCount consecutive frames from a bound picture
 * packet. The constructor calls init() to build every view and only then calls setVideoMode() to
 * toggle the strip. Callers then set a NetworkManager, ShareInfo, SendGuard, listeners and
 * pictures. On send, share() builds one text per tag and starts a ShareSender thread for each
 * valid session numbered 1 to 4, or an UploadTask that first requests a cut video and then starts
 * the senders with its URL and id. Every sender reports to one internal callback, which records
 * success in the static hintEnabled flag and passes the result on to the listener given to
 * setCallback().
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import galmevel.MediaPlay.GalmevelEnvironment;
import galmevel.MediaPlay.Slider;
import galmevel.viewController.ViewController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owns its whole view tree in rootLayout. getView() hands it out, and show(), hide() and
 * isShowing() work only through its visibility.
 */
public final class ShareController extends ViewController {
	private Context context            = null;
	private RelativeLayout rootLayout  = null;
	private RelativeLayout sliderContainer  = null;
	private RelativeLayout progressContainer = null;
	private Slider slider              = null;
	private ProgressBar progressBar    = null;
	private LinearLayout panel         = null;
	private EditText inputEdit         = null;
	private TextView counterView       = null;
	private Button   editButton        = null;
	
	/**
	 * Number of consecutive frames sent per share. It also sizes the strip: the strip's width is
	 * the frame width times this count.
	 */
	private int      picCount          = 4;
	private boolean  videoMode         = false;
	/**
	 * Holds the frames chosen for upload. It is null until bindPicture() gets a valid packet, and
	 * it is cleared again when bindPicture() is given two nulls.
	 */
	private RawDataPacket pictureInfo   = null;
	private JSONArray picList           = null;
	private String   inputText          = null;
	private String   primaryText        = null;
	private String   secondaryText      = null;
	private ProgramInfo program         = null;
	private NetworkManager network      = null;
	/**
	 * Tag text appended to primaryText. setShareInfo() copies it from shareInfo.shareMsg.
	 */
	private String   sinaTag            = null;
	private String   title              = null;
	/**
	 * Tag text appended to secondaryText, which goes only to session 2. setShareInfo() copies it
	 * from shareInfo.shareMsgQq.
	 */
	private String   qqTag              = null;
	private ImageView rightImage        = null;
	private ShareInfo shareInfo          = null; 
	
	/**
	 * Static, so one failed send keeps the typed text for the next show() in every instance, not
	 * just this one.
	 */
	private static boolean hintEnabled  = true;
	/**
	 * Outside listener given to setCallback(). The internal callback below wraps it.
	 */
	private ShareSender.ShareResultListener resultListener = null;
	private DoneListener doneListener = null;
	private SendGuard sendGuard       = null;
	
	/**
	 * Shared by every sender this class starts. With several valid sessions, whichever result
	 * arrives last decides hintEnabled; for example, a 200 followed by a 500 leaves it false.
	 */
	private ShareSender.ShareResultListener callback = new ShareSender.ShareResultListener() {
		@Override
		public final void onResult(int requestId, int resultCode, String resultMessage) {
			// keep the typed text for the next show() when sending failed
			if (resultCode == 200) {
				hintEnabled = true;
			} else {
				hintEnabled = false;
			}
			
			if (resultListener != null) {
				resultListener.onResult(requestId, resultCode, resultMessage);
			}
		}
	};
	
	/**
	 * Runs off the UI thread because requestCutVideo blocks on the network. It captures the texts
	 * and frames at share() time, so later edits to the fields do not change what it sends.
	 */
	final class UploadTask implements Runnable {
		private String text = null;
		private String secondText = null;
		private JSONArray pictures = null;
		
		public UploadTask(String firstText, String secondText, JSONArray pictures) {
			this.text = firstText;
			this.secondText = secondText;
			this.pictures = pictures;
		}
		@Override
		public void run() {
			// Without a network manager or program nothing is sent at all, not even a text-only
			// share.
			if (network == null) {
				Log.w("ShareController", "missing network manager.");
				return;
			}
			if (program == null) {
				Log.w("ShareController", "missing chanel info.");
				return;
			}
			
			// The cut request sends the program's stream URL together with the selected frame
			// data.
			JSONObject resp = VideoApi.requestCutVideo(program.streamInfo.url, pictures, network);
			String videoUrl = null;
			String videoId = null;
			// A null response or a CODE other than SUCCESS leaves both values null, and the
			// senders below still run without a video. If DATA lacks MICRO_VIDEO_ID, the exception
			// is thrown after videoUrl is set, so the URL is sent with a null id.
			if (resp != null) {
				try {
					String code = resp.getString("CODE");
					if (code != null && code.equalsIgnoreCase("SUCCESS")) {
						JSONObject data = resp.getJSONObject("DATA");
						videoUrl = data.getString("MICRO_VIDEO_URL");
						videoId = data.getString("MICRO_VIDEO_ID");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// Each session number is checked on its own, so one share can fan out to up to four
			// threads at once.
			if (SessionManager.getInstance().getSession(1).isValid()) {
				// With chargeType 2 the sign flag is set and no sign picture is saved. Otherwise
				// the picture is saved only for type 2.
				boolean signFlag = (program.chargeType == 2);
				if (!signFlag) {
					if (program.type == ProgramInfo.TYPE_LIVE_AUDIO) {
						if (shareInfo.signUrl != null) {
							SignImageWriter writer = GalmevelEnvironment.getChannelLoader();
							if (writer != null) {
								writer.saveImage(shareInfo.signUrl, "SignPic.png");
							}
						}
					}
				}
				
				// Session 1 gets the first text; only session 2 below gets secondText.
				new Thread(new ShareSender(context, 1).setText(text).setTitle(title).setOption(0).setVideo(videoUrl, videoId).setProgram(program).setSignFlag(signFlag).setListener(callback)).start();
			}
			if (SessionManager.getInstance().getSession(2).isValid()) {
				boolean signFlag = (program.chargeType == 2);
				if (!signFlag) {
					if (program.type == ProgramInfo.TYPE_LIVE_AUDIO) {
						if (shareInfo.signUrlQq != null && GalmevelEnvironment.getChannelLoader() != null) {
							GalmevelEnvironment.getChannelLoader().saveImage(shareInfo.signUrlQq, "SignPic_QQ.png");
						}
					}
				}
				
				new Thread(new ShareSender(context, 2).setText(secondText).setTitle(title).setVideo(videoUrl, videoId).setSignFlag(program.chargeType == 2).setOption(0).setProgram(program).setListener(callback)).start();
			}
			if (SessionManager.getInstance().getSession(3).isValid()) {
				// Sessions 3 and 4 get the first text and the video but no title or program.
				new Thread(new ShareSender(context, 3).setText(text).setSignFlag(program.chargeType == 2).setOption(0).setVideo(videoUrl, videoId).setListener(callback)).start();
			}
			if (SessionManager.getInstance().getSession(4).isValid()) {
				new Thread(new ShareSender(context, 4).setText(text).setSignFlag(program.chargeType == 2).setOption(0).setVideo(videoUrl, videoId).setListener(callback)).start();
			}
		}
		
	}
	
	/**
	 * Lets the owner close the panel itself. When none is set, the buttons fall back to hide().
	 */
	public interface DoneListener {
		public void onDone();
	}
	
	/**
	 * Asked on each send tap after the empty-text check. Returning false closes the panel without
	 * sharing.
	 */
	public interface SendGuard {
		public boolean canSend();
	}
	
	/**
	 * create a share
	 */
	public ShareController(Context context, boolean videoMode, ProgramInfo info) {
		super();
		
		this.context = context;
		this.program = info;
		this.picCount = 4;
		
		// init() must come first, because setVideoMode() uses the slider and progress views that
		// init() creates.
		init();
		setVideoMode(videoMode);
	}
	
	/**
	 * Only UploadTask reads this, so it is needed only for video shares.
	 */
	public final void setNetwork(NetworkManager network) {
		this.network = network;
	}
	
	/**
	 * mode for video share 
	 */
	public final void setVideoMode(boolean enable) {
		this.videoMode = enable;
		
		// Both branches hide and reset the slider. It becomes visible only through
		// refreshSlider(), which swaps it in for the spinner.
		if (videoMode) {
			slider.setVisibility(View.GONE);
			slider.reset();
			sliderContainer.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		} else {
			slider.setVisibility(View.GONE);
			slider.reset();
			
			sliderContainer.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * info must be non-null. Each call replaces both tags, and a null tag in info means no tag is
	 * appended.
	 */
	public final void setShareInfo(ShareInfo info) {
		this.shareInfo = info;
		this.sinaTag = info.shareMsg;
		this.qqTag = info.shareMsgQq;
	}
	
	public final void setTitle(String title) {
		this.title = title;
	}

	@Override
	public final View getView() {
		return rootLayout;
	}

	/**
	 * Written in onTextChanged and shown by the other two watcher callbacks. Android calls them in
	 * the order before, on, after, so afterTextChanged shows the new length.
	 */
	int charCount = 0;
	/**
	 * Set by bindPicture() and cleared by show(). A picture must therefore be bound after the
	 * panel is shown for the video path to be taken.
	 */
	private boolean pictureReady = false;
	@Override
	public final void init() {
		rootLayout = new RelativeLayout(context);
		
		// init slider
		sliderContainer = new RelativeLayout(context);
		// The ids 1, 3 and 4 set here are anchors for the RelativeLayout BELOW rules: the slider
		// and frame row sit below 1, the bottom label below 3, and the input panel below 4.
		sliderContainer.setId(4);
		
		TextView textView = new TextView(context);
		textView.setId(1);
		textView.setBackgroundDrawable(DrawableLoader.loadDrawable("galmevel_share_ctl_coord_top.png"));
		textView.setTextColor(Color.WHITE);
		textView.setPadding(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics()) , 0, 0);
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
		textView.setText(DrawableLoader.getText(71));
	
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		sliderContainer.addView(textView, params);
		
		slider = new Slider(context);
		slider.setId(2);
		
		int buttonSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 46, context.getResources().getDisplayMetrics());
		params = new LayoutParams(LayoutParams.FILL_PARENT, buttonSize);
		params.addRule(RelativeLayout.BELOW, 1);
		int topSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, context.getResources().getDisplayMetrics());
		params.topMargin = topSize;
		sliderContainer.addView(slider, params);
		
		LinearLayout sliderLayout = new LinearLayout(context);
		sliderLayout.setId(3);
		ImageView leftImage = new ImageView(context);
		leftImage.setBackgroundDrawable(DrawableLoader.loadDrawable("galmevel_share_ctl_coord_left.9.png"));
		
		rightImage = new ImageView(context);
		rightImage.setBackgroundDrawable(DrawableLoader.loadDrawable("galmevel_share_ctl_coord_right.9.png"));
		
		
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		lParams.weight = 1;
		
		progressContainer = new RelativeLayout(context);
		progressContainer.setBackgroundDrawable( DrawableLoader.loadDrawable("galmevel_share_ctl_coord_mid.png") );
		progressBar = new ProgressBar(context);
		RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		progressContainer.addView(progressBar, rParams);
		
		LinearLayout.LayoutParams lParams2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		sliderLayout.addView(leftImage, lParams);
		sliderLayout.addView(progressContainer, lParams2);
		sliderLayout.addView(rightImage, lParams);
		
		// The frame row is 60 dp high and overlaps the slider area, since both hang below the top
		// label.
		RelativeLayout.LayoutParams rParams2 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, context.getResources().getDisplayMetrics()));
		rParams2.addRule(RelativeLayout.BELOW, 1);
	
		sliderContainer.addView(sliderLayout, rParams2);

	
		textView = new TextView(context);
		textView.setText(DrawableLoader.getText(72));
		textView.setBackgroundDrawable(DrawableLoader.loadDrawable("galmevel_share_ctl_coord_bottom.png"));
		textView.setGravity(Gravity.RIGHT);
		textView.setPadding(0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics()), 0);
		textView.setTextColor(0xFFAFAFAF);
		rParams2 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		rParams2.addRule(RelativeLayout.BELOW, 3);
		sliderContainer.addView(textView, rParams2);
		
		// Starts invisible so that it takes up space while the spinner shows. setVideoMode() then
		// hides it with GONE.
		slider.setVisibility(View.INVISIBLE);
		
		ViewGroup.LayoutParams layoutParams = progressContainer.getLayoutParams();
		// Starting width, for example 60 px per frame times 4 frames gives 240 px. refreshSlider()
		// corrects it once the slider knows its real frame width.
		layoutParams.width = this.slider.getDefaultFrameWidth() * picCount;
		progressContainer.setLayoutParams(layoutParams);	
		
		rParams2 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		rParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		rParams2.topMargin = 20;
		rootLayout.addView(sliderContainer, rParams2);
		
		editButton = new Button(context);
		editButton.setId(2);
		editButton.setBackgroundDrawable( DrawableLoader.loadDrawable("galmevel_btn_fav_edit.png") );
		editButton.setTextColor(Color.WHITE);
		editButton.setGravity(Gravity.CENTER);
		editButton.setText(DrawableLoader.getText(8));
		editButton.setPadding(10, 10, 10, 10);
		// Closes the panel, then always clears the text, so an unsent draft is dropped even when
		// hintEnabled is false.
		editButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
                if (doneListener != null) {
                	doneListener.onDone();
				} else {
					hide();
				}
                
                // clear share text
                clearInput();
			}
		});
		
		rParams2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		rParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		rootLayout.addView(editButton, rParams2);
		
		panel = new LinearLayout(context);
		
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setBackgroundDrawable(DrawableLoader.loadDrawable("galmevel_share_background.png"));
		inputEdit = new EditText(context);
		inputEdit.setTextColor(Color.BLACK);
		inputEdit.setBackgroundDrawable(DrawableLoader.loadDrawable("galmevel_share_edit_bg.9.png"));
		inputEdit.setTextSize(14);
		// Posted so the scroll runs after the first layout pass, once the field has been measured.
		inputEdit.post(new Runnable(){
			public void run() {
				inputEdit.scrollTo(0, 0);
			}
			
		});
		

		buttonSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, context.getResources().getDisplayMetrics());
		LinearLayout.LayoutParams lParams3 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, buttonSize);
		topSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics());
		lParams3.topMargin = topSize;
		
		topSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources().getDisplayMetrics());
		lParams3.leftMargin = topSize;
		
		topSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
		lParams3.rightMargin = topSize;
		panel.addView(inputEdit, lParams3);
		RelativeLayout layout1 = new RelativeLayout(context);
	
		counterView = new TextView(context);
		counterView.setGravity(Gravity.CENTER);
		topSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources().getDisplayMetrics());
		int top2Size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());
		int top3Size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
		counterView.setPadding(topSize, top2Size, top3Size, 0);
		counterView.setTextColor(Color.WHITE);
		rParams2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		
		
		layout1.addView(counterView, rParams2);
		
		Button btnSend = new Button(context);
		btnSend.setText(DrawableLoader.getText(73));
		btnSend.setTextColor(Color.WHITE);
		btnSend.setGravity(Gravity.CENTER);
		StateListDrawable stateDrawable = new StateListDrawable();  
		Drawable pressedDrawable = DrawableLoader.loadDrawable("galmevel_share_ctrl_to_sina_pressed.png");
        stateDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);  
        stateDrawable.addState(new int[]{android.R.attr.state_selected}, pressedDrawable);  
        stateDrawable.addState(StateSet.WILD_CARD, DrawableLoader.loadDrawable("galmevel_share_ctrl_to_sina.png"));  
    
		btnSend.setBackgroundDrawable(stateDrawable);  
		rParams2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		layout1.addView(btnSend, rParams2);
		
		lParams3 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		topSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
		lParams3.leftMargin = topSize;
		top2Size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, context.getResources().getDisplayMetrics());
		lParams3.rightMargin = top2Size;
		top2Size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics());
		lParams3.bottomMargin = top2Size;
		
		panel.addView(layout1, lParams3);
		
		// Caps the text at 80 characters, matching the "/80" the counter shows.
		inputEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(80)});
		inputEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				counterView.setText(charCount + "/80");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				counterView.setText(charCount + "/80");
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				charCount = inputEdit.getText().length();
			}
	   	
	   });
		
		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The text is read at tap time and kept in inputText, which share() reads.
				inputText = inputEdit.getText().toString();
				if(inputText == null || inputText.equals("")) {
					UserUtils.createDialog(context, DrawableLoader.getText(43));
					return;				
				}

				// sendGuard must be set before the first tap with non-empty text; nothing here
				// checks for null.
				if (!sendGuard.canSend()) {
					if (doneListener != null) {
						doneListener.onDone();
					} else {
						hide();
					}
					return;
				}
					
				// share() only starts threads and returns. The panel closes right away, and
				// results arrive later through the callback.
				share();
				
				if (doneListener != null) {
					doneListener.onDone();                  
				} else {
					hide();
				}
			}
		});		
		
		// A fixed 450 by 100 dp box, centred below the slider container.
		rParams2 = new RelativeLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 450, context.getResources().getDisplayMetrics()),
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, context.getResources().getDisplayMetrics()));
		rParams2.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		rParams2.addRule(RelativeLayout.BELOW, 4);
		rootLayout.addView(panel, rParams2);
	}

	public final void setDoneListener(DoneListener doneListener) {
		this.doneListener = doneListener;
	}
	
	public final void setGuard(SendGuard guard) {
		this.sendGuard = guard;
	}
	
	/**
	 * Two nulls clear the packet and count as success. If only one is null, or the packet has no
	 * rawData, the method returns false and leaves all state as it was.
	 */
	public final boolean bindPicture(Bitmap bm, RawDataPacket info) {
		if (info == null && bm == null) {
			pictureInfo = null;
			return true;
		}
		
		if (info == null || info.rawData == null || bm == null) {
			return false;
		}
		
		pictureReady = true;
		
		pictureInfo = info;
		if (rightImage != null) {
			// Before the first measure pass, getMeasuredWidth() is 0, so the offset may be 0 here;
			// refreshSlider() applies it again later.
			slider.setAlignRightPosOffset(rightImage.getMeasuredWidth());
		}
		// The strip's frame count comes from the packet. The visible window is passed as the
		// literal 4.
		slider.setImage(bm, pictureInfo.imageCount, 4);
		
		return true;		
	}
	
	@Override
	public final boolean show() {
		// Any picture bound before this call no longer counts, so a share made right after show()
		// takes the text-only path until bindPicture() runs again.
		pictureReady = false;
		rootLayout.setVisibility(View.VISIBLE);
		panel.setVisibility(View.VISIBLE);
		
		// If the last send failed, or disableHint() was called, the old text stays and only the
		// cursor moves to its end.
		if (hintEnabled) {
			inputEdit.setText("");
			inputEdit.setHint(DrawableLoader.getText(44));
		}
		inputEdit.setSelection(inputEdit.getEditableText().length());
		
		// Visibility is set here first; the result comes from the base class.
		return super.show();
	}
	
	public final void clearInput() {
		inputEdit.setText("");
		inputEdit.setHint(DrawableLoader.getText(44));
	}
	
	/**
	 * Affects every instance, and stays in effect until a send returns 200.
	 */
	public final static void disableHint() {
		hintEnabled = false;
	}
	
	@Override
	public final void hide() {
		// In video mode this puts the strip back to spinner state, so the next refreshSlider()
		// shows a fresh slider. pictureInfo and pictureReady are left as they are.
		if (videoMode) {
			slider.setVisibility(View.GONE);
			slider.reset();
			progressBar.setVisibility(View.VISIBLE);
		}
		rootLayout.setVisibility(View.GONE);
	}
	
	public final void refreshSlider() {
		// Does nothing outside video mode or while the panel is not visible, so calls made while
		// hidden are simply dropped.
		if (!videoMode || rootLayout.getVisibility() != View.VISIBLE) {
			return;
		}
		
		slider.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.INVISIBLE);
		
		// For example, a frame width of 55 with picCount 4 gives 220. A width of 0 would give 0,
		// which the check below skips.
		int newWidth = slider.getFrameWidth() * picCount;
		ViewGroup.LayoutParams layoutParams = progressContainer.getLayoutParams();
		// Only a positive, changed width triggers setLayoutParams, which avoids a new layout
		// request on every refresh.
		if (newWidth > 0 && newWidth != layoutParams.width) {
			layoutParams.width = newWidth;
			progressContainer.setLayoutParams(layoutParams);
			if (rightImage != null) {
				slider.setAlignRightPosOffset(rightImage.getMeasuredWidth());
			}
		}	
	}

	/**
	 * Reads inputText, so the send button's handler, or another caller, must set it first. It
	 * always returns true; success or failure is reported only through the callback.
	 */
	public final boolean share() {
		// calc picture selection
		JSONArray selection = null;
		// The position must be at most imageCount minus picCount, or the start index would fall below
		// zero. When this or the length check fails, selection stays null and the share takes the
		// text-only path.
		if (pictureInfo != null && pictureInfo.rawData != null
				&& slider.getPosition() <= pictureInfo.imageCount - picCount) {
			// The slider position counts from the newest frame, so the start index runs backwards.
			// Example: imageCount 20, picCount 4, position 0 gives start 16 and frames 16 to 19;
			// position 16 gives start 0 and frames 0 to 3.
			int startImageIndex = pictureInfo.imageCount - slider.getPosition() - picCount;
			// Checks the last chosen index against the real array. For example, start 16 with
			// picCount 4 needs index 19, so an 18-element rawData gives no selection.
			if (picCount + startImageIndex - 1 < pictureInfo.rawData.length) {
				selection = new JSONArray();
				for (int index = 0; index < picCount; ++index) {
					selection.put(pictureInfo.rawData[startImageIndex + index]);
				}
			}
		}
		// Always overwritten, so a failed selection clears any earlier list.
		picList = selection;
		
		primaryText = inputText;
		// Both texts default to the raw input. For example, "hello" with sinaTag "#a" gives
		// primaryText "hello #a", while a null qqTag leaves secondaryText as "hello".
		secondaryText = inputText;
		// For type 0, both texts start with the name and no tags are added. Otherwise each
		// platform's tag is appended when one is set.
		if (program.type == ProgramInfo.TYPE_VOD_VIDEO) {
			// For example, name "News" and input "hi" give "News hi" for both texts.
			primaryText = program.name + " " + inputText;
			secondaryText = program.name + " " + inputText;
		} else {
			if (sinaTag != null) {
				primaryText = inputText + " " + sinaTag;
			}
			
			if (qqTag != null) {
				secondaryText = inputText + " " + qqTag;
			}
		}
		
		// The text path runs when any of the three is missing: video mode, a frame list, or a
		// picture bound since show(). Otherwise the upload path runs.
		if (!videoMode || picList == null || !pictureReady) {
			if (SessionManager.getInstance().getSession(1).isValid()) {
				boolean signFlag = (program.chargeType == 2);
				if (!signFlag) {
					if (program.type == ProgramInfo.TYPE_LIVE_AUDIO) {
						// Unlike UploadTask, this path checks shareInfo for null, so text shares
						// work before setShareInfo().
						if (shareInfo != null && shareInfo.signUrl != null) {
							SignImageWriter writer = GalmevelEnvironment.getChannelLoader();
							if (writer != null) {
								writer.saveImage(shareInfo.signUrl, "SignPic.png");
							}
						}
					}
				}
				
				ShareSender sender = new ShareSender(context, 1).setText(primaryText).setTitle(title).setOption(0).setProgram(program).setSignFlag(signFlag).setListener(callback);
				if (program.type == ProgramInfo.TYPE_VOD_VIDEO) {
					// For type 0, the stream URL is attached as the video, with no id.
					sender.setVideo(program.streamInfo.url, null);
				}
				new Thread(sender).start();
			}
			
			if (SessionManager.getInstance().getSession(2).isValid()) {
				boolean signFlag = (program.chargeType == 2);
				if (!signFlag) {
					if (program.type == ProgramInfo.TYPE_LIVE_AUDIO) {
						if (shareInfo != null && shareInfo.signUrlQq != null && GalmevelEnvironment.getChannelLoader() != null) {
							GalmevelEnvironment.getChannelLoader().saveImage(shareInfo.signUrlQq, "SignPic_QQ.png");
						}
					}
				}
				
				ShareSender sender = new ShareSender(context, 2).setText(secondaryText).setTitle(title).setSignFlag(signFlag).setOption(0).setProgram(program).setListener(callback);
				if (program.type == ProgramInfo.TYPE_VOD_VIDEO) {
					sender.setVideo(program.streamInfo.url, null);
				}
				new Thread(sender).start();
			}
			
			if (SessionManager.getInstance().getSession(3).isValid()) {
				ShareSender sender = new ShareSender(context, 3).setText(primaryText).setSignFlag(program.chargeType == 2).setOption(0).setListener(callback);
				if (program.type == ProgramInfo.TYPE_VOD_VIDEO) {
					sender.setVideo(program.streamInfo.url, null);
				}
				new Thread(sender).start();
			}
			
			// Session 4 never gets the stream URL, even for type 0 programs.
			if (SessionManager.getInstance().getSession(4).isValid()) {
				ShareSender sender = new ShareSender(context, 4).setText(primaryText).setSignFlag(program.chargeType == 2).setOption(0).setListener(callback);
				new Thread(sender).start();
			}
		} else {  // share video
			// upload video
			new Thread(new UploadTask(primaryText, secondaryText, picList)).start();
		}
		return true;
	}
	
	/**
	 * Results are forwarded only after hintEnabled is updated, and on whichever thread the sender
	 * calls back from.
	 */
	public final void setCallback(ShareSender.ShareResultListener callback) {
		this.resultListener = callback;
	}
	
	/**
	 * Looks only at rootLayout. The panel's own visibility is set only in show(), so it does not
	 * change the result.
	 */
	public final boolean isShowing() {
		return rootLayout.getVisibility() == View.VISIBLE;
	}
}
