/*
 * Shows a channel picker: a header with the typed number and match count, a channel list, and a
 * keypad of digit, DEL and OK keys. The constructor builds every view through init. setChannels
 * supplies the list and the bound on typed numbers. Each key press goes through onClick, which
 * edits mSelection and calls refreshView. refreshView filters mChannels by the typed digits and
 * hands the result to ChannelAdapter. A pick reaches the OnChannelSelectedListener either from OK,
 * by list position, or from a tapped row. While the channel list is null, refreshView shows only
 * the progress bar.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import galmevel.viewController.ViewController;

import java.util.ArrayList;
import java.util.List;

public final class ChannelSelectController extends ViewController implements View.OnClickListener {
	/**
	 * Called with the chosen channel from the OK key or a row tap, and never for a channel whose
	 * type the list greys out and disables.
	 */
	public interface OnChannelSelectedListener {
		public void onChannelSelected(ProgramInfo channel);
	}
	/**
	 * Value of mSelection when nothing is typed; refreshView treats any negative value as no
	 * filter.
	 */
	public static final int SELECTION_NONE = -1;
	private TextView mSelectedText;
	private TextView mCountText;
	private ListView mListView;
	private ProgressBar mLoadingView;
	private ChannelAdapter mChannelListAdapter;
	/**
	 * Full channel list, null until setChannels gives one; while it is null, refreshView shows the
	 * progress bar in place of the list.
	 */
	private ArrayList<ProgramInfo> mChannels;
	private OnChannelSelectedListener mListener;
	/**
	 * Largest value a typed number may reach; it stays 999 until setChannels replaces it with a
	 * power of ten derived from the channel count.
	 */
	private int mMaxNumber = 999;
	/**
	 * Number typed on the keypad, or SELECTION_NONE; a row tap also sets it, to that row's
	 * sequence.
	 */
	private int mSelection;
	private Context mContext;
	private RelativeLayout mRoot;

	/**
	 * mSelection is set before init so the controller starts unfiltered, and init must run here
	 * because it creates every view that refreshView touches.
	 */
	public ChannelSelectController(Context context) {
		mContext = context;
		mSelection = SELECTION_NONE;
		init();
	}

	@Override
	public void refreshView() {
		// While hidden, the list and texts are left as they are and only the superclass refresh
		// runs; they are rebuilt on a later refresh while visible.
		if (getView().getVisibility() == View.VISIBLE) {
			if (mChannels == null) {
				mLoadingView.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				// This early return also skips super.refreshView at the end.
				return;
			} else {
				mLoadingView.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				int selection = mSelection;
				List channels = new ArrayList();
				if (mChannels != null) {
					// A negative selection hands the adapter mChannels itself rather than a copy,
					// so every channel is listed.
					if (selection < 0) {
						channels = mChannels;
					} else {
						// keep the channels whose number contains the typed digits
						int k = 10;
						while (selection % k != selection) {
							k *= 10;
						}
						// Each number loses one digit from the right at a time until its trailing
						// digits equal selection or it is shorter than k. With selection 12 and k
						// 100, 3125 gives 25, then 312 gives 12, so it is kept; 2 gives 2 and
						// stops, so it is dropped. A typed 0 keeps only numbers containing a 0
						// digit, such as 10.
						for (int i = 0; i < mChannels.size(); i++) {
							int number = mChannels.get(i).sequence;
							do {
								if (number % k == selection) {
									channels.add(mChannels.get(i));
									break;
								}
								// Once number is below k, dropping more digits cannot match, so
								// the search stops; this also ends the loop for 0.
								if (number == number % k)
									break;
								number /= 10;
							} while (true);
						}
					}
				}
				mChannelListAdapter.setChannels((ArrayList)channels);
				mChannelListAdapter.notifyDataSetChanged();
				// The count is the size of the filtered list, not of mChannels.
				mCountText.setText(String.valueOf(channels.size()));
				// With no selection, the header shows text fetched from DrawableLoader instead of
				// a number.
				String selectText = null;
				if (mSelection >= 0) {
					selectText = String.valueOf(mSelection);
				}
				if (selectText != null) {
					mSelectedText.setText(selectText);
				} else {
					mSelectedText.setText(DrawableLoader.getText(29));
				}
			}
		}
		super.refreshView();
	}

	/**
	 * Drops any typed number and redraws, so every channel is listed again.
	 */
	public void clearSelection() {
		mSelection = SELECTION_NONE;
		refreshView();
	}

	/**
	 * Stores the list and derives mMaxNumber from its size before redrawing; passing null returns
	 * the view to the loading state and sets mMaxNumber to 10.
	 */
	public void setChannels(ArrayList<ProgramInfo> channels) {
		mChannels = channels;
		int i = 10;
		int size;
		if (mChannels != null) {
			size = mChannels.size();
		} else {
			size = 0;
		}
		// smallest power of ten above the channel count
		for (; size % i != size; i *= 10) {
		}
		mMaxNumber = i;
		refreshView();
	}

	@Override
	public void onClick(View v) {
		// The candidate starts at SELECTION_NONE, so an unhandled id, OK, and DEL on a value of 9
		// or less all leave it there, and the assignment after the switch clears the typed number.
		int selection = SELECTION_NONE;
		switch (v.getId()) {
		// Digit keys append to the typed number, treating no selection as 0: with mSelection 4,
		// the 7 key gives 47. Leading zeros are lost, so 0 then 5 gives 5.
		case 12:
			selection = (mSelection >= 0 ? mSelection : 0) * 10 + 1;
			break;
		case 13:
			selection = (mSelection >= 0 ? mSelection : 0) * 10 + 2;
			break;
		case 14:
			selection = (mSelection >= 0 ? mSelection : 0) * 10 + 3;
			break;
		case 15:
			selection = (mSelection >= 0 ? mSelection : 0) * 10 + 4;
			break;
		case 16:
			selection = (mSelection >= 0 ? mSelection : 0) * 10 + 5;
			break;
		case 17:
			selection = (mSelection >= 0 ? mSelection : 0) * 10 + 6;
			break;
		case 18:
			selection = (mSelection >= 0 ? mSelection : 0) * 10 + 7;
			break;
		case 19:
			selection = (mSelection >= 0 ? mSelection : 0) * 10 + 8;
			break;
		case 20:
			selection = (mSelection >= 0 ? mSelection : 0) * 10 + 9;
			break;
		case 11:
			// Pressing 0 with nothing typed yields 0, which counts as a selection and filters for
			// numbers containing a 0 digit.
			selection = (mSelection >= 0 ? mSelection : 0) * 10 + 0;
			break;
		case 3:
			// DEL removes the last digit, so 347 becomes 34; at 9 or below, selection stays
			// SELECTION_NONE and the typed number is cleared.
			if (mSelection > 9) {
				selection = mSelection / 10;
			}
			break;
		// OK reads the typed number as a 1-based position in the full mChannels list, not as a
		// sequence value and not as a position in the filtered list. Channels with type 1001
		// are never delivered, and nothing is sent when no listener is set.
		case 21:
			ProgramInfo channel = null;
			// mSelection is read here before the assignment after the switch resets it; a value of
			// 0 or one above the list size picks nothing.
			if (mListener != null) {
				if (mChannels != null && mSelection > 0 && mSelection <= mChannels.size())
					channel = mChannels.get(mSelection - 1);
				if (channel != null && channel.type != ProgramInfo.TYPE_LIVE_CNTV)
					mListener.onChannelSelected(channel);
			}
			break;
		}
		// Logs the value from before this key takes effect.
		Log.i("SelectChannelController", "onclick mSelection=" + mSelection + " mMaxNumber=" + mMaxNumber);
		// A candidate above mMaxNumber is dropped and nothing redraws. With 37 channels the bound
		// is 100, so 1, 0, 0 is accepted, but any digit after 12 gives at least 120 and is
		// rejected. SELECTION_NONE always passes because mMaxNumber is at least 10.
		if (selection <= mMaxNumber) {
			mSelection = selection;
			refreshView();
		}
	}

	@Override
	public void init() {
		// Builds the whole view tree under mRoot: a header, the list column under it on the left,
		// and the keypad centred in the space to its right. Ids 1 and 2 anchor the RelativeLayout
		// rules, and the button ids are the ones onClick switches on.
		mRoot = new RelativeLayout(mContext);
		LinearLayout topLayout = new LinearLayout(mContext);
		topLayout.setId(1);
		topLayout.setBackgroundDrawable(DrawableLoader.loadDrawable("galmevel_select_channel_ctl_list_top.png"));
		topLayout.setOrientation(LinearLayout.HORIZONTAL);
		// The header consumes every touch, so taps on it never reach the back handling on mRoot.
		topLayout.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return true;
			}});
		// 250 by 50 dip, converted to pixels for the current display density.
		RelativeLayout.LayoutParams topLayoutParams = new RelativeLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, mContext.getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, mContext.getResources().getDisplayMetrics()));
		topLayoutParams.topMargin = 1;
		mRoot.addView(topLayout, topLayoutParams);
		mSelectedText = new TextView(mContext);
		mSelectedText.setClickable(false);
		mSelectedText.setTextColor(Color.WHITE);
		mSelectedText.setTextSize(23);
		mSelectedText.setSingleLine(true);
		mSelectedText.setTypeface(Typeface.DEFAULT_BOLD);
		LinearLayout.LayoutParams selectedTextParams = new LinearLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, mContext.getResources().getDisplayMetrics()), LinearLayout.LayoutParams.WRAP_CONTENT);
		selectedTextParams.gravity = Gravity.CENTER_VERTICAL;
		topLayout.addView(mSelectedText, selectedTextParams);
		mCountText = new TextView(mContext);
		mCountText.setTextSize(16);
		mCountText.setTextColor(0xff999999);
		mCountText.setGravity(Gravity.RIGHT);
		mCountText.setPadding(5, 5, 5, 5);
		LinearLayout.LayoutParams countTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		countTextParams.gravity = Gravity.BOTTOM;
		topLayout.addView(mCountText, countTextParams);
		LinearLayout lineLayout = new LinearLayout(mContext);
		lineLayout.setOrientation(LinearLayout.VERTICAL);
		lineLayout.setId(2);
		// Same 250 dip width as the header and placed under it through id 1; the keypad area is
		// later placed to the right of this column through id 2.
		RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, mContext.getResources().getDisplayMetrics()), LinearLayout.LayoutParams.FILL_PARENT);
		lineParams.addRule(RelativeLayout.BELOW, 1);
		mRoot.addView(lineLayout, lineParams);
		mLoadingView = new ProgressBar(mContext);
		LinearLayout.LayoutParams loadingViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		loadingViewParams.gravity = Gravity.CENTER_HORIZONTAL;
		// Hidden until refreshView finds no channel list.
		mLoadingView.setVisibility(View.GONE);
		lineLayout.addView(mLoadingView, loadingViewParams);
		mListView = new ListView(mContext);
		mListView.setCacheColorHint(0);
		mListView.setDivider(null);
		mListView.setDividerHeight(0);
		RelativeLayout.LayoutParams listViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		listViewParams.topMargin = 1;
		lineLayout.addView(mListView, listViewParams);
		
		RelativeLayout middleLayout = new RelativeLayout(mContext);
		RelativeLayout.LayoutParams middleLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		middleLayoutParams.addRule(RelativeLayout.RIGHT_OF, 2);
		mRoot.addView(middleLayout, middleLayoutParams);
		LinearLayout smallKeyboard = new LinearLayout(mContext);
		smallKeyboard.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams keyboardParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		keyboardParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		middleLayout.addView(smallKeyboard, keyboardParams);
		
		// Both images are loaded once and shared by all keys, while each key gets its own
		// StateListDrawable built from them.
		Drawable btnPressedDrawable = DrawableLoader.loadDrawable("galmevel_select_channel_ctl_btn_pressed.png");
		Drawable btnDefaultDrawable = DrawableLoader.loadDrawable("galmevel_select_channel_ctl_btn.png");
		int buttonSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, mContext.getResources().getDisplayMetrics());
		Button btn = null;
		LinearLayout lineBtns = new LinearLayout(mContext);
		lineBtns.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams lineBtnsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lineBtnsParams.weight = 1;
		smallKeyboard.addView(lineBtns, lineBtnsParams);
		
		// Ids 12 to 20 stand for digits 1 to 9 in onClick; 11 is 0, 3 is DEL and 21 is OK.
		btn = new Button(mContext);
		btn.setId(12);
		btn.setOnClickListener(this);
		btn.setTextSize(25);
		btn.setTextColor(Color.WHITE);
		btn.setText("1");
		StateListDrawable btnStateDrawable = new StateListDrawable();
		btnStateDrawable.addState(new int[]{android.R.attr.state_pressed}, btnPressedDrawable);
		// WILD_CARD matches every state and StateListDrawable uses the first matching entry, so
		// the pressed entry must be added before it.
		btnStateDrawable.addState(StateSet.WILD_CARD, btnDefaultDrawable);
		btn.setBackgroundDrawable(btnStateDrawable);
		LinearLayout.LayoutParams btnParams2 = new LinearLayout.LayoutParams(buttonSize, buttonSize);
		btnParams2.rightMargin = 1;
		btnParams2.bottomMargin = 1;
		btnParams2.weight = 1;
		lineBtns.addView(btn, btnParams2);
		
		btn = new Button(mContext);
		btn.setId(13);
		btn.setOnClickListener(this);
		btn.setTextSize(25);
		btn.setTextColor(Color.WHITE);
		btn.setText("2");
		btnStateDrawable = new StateListDrawable();
		btnStateDrawable.addState(new int[]{android.R.attr.state_pressed}, btnPressedDrawable);
		btnStateDrawable.addState(StateSet.WILD_CARD, btnDefaultDrawable);
		btn.setBackgroundDrawable(btnStateDrawable);
		btnParams2 = new LinearLayout.LayoutParams(buttonSize, buttonSize);
		btnParams2.rightMargin = 1;
		btnParams2.bottomMargin = 1;
		btnParams2.weight = 1;
		lineBtns.addView(btn, btnParams2);
		
		btn = new Button(mContext);
		btn.setId(14);
		btn.setOnClickListener(this);
		btn.setTextSize(25);
		btn.setTextColor(Color.WHITE);
		btn.setText("3");
		btnStateDrawable = new StateListDrawable();
		btnStateDrawable.addState(new int[]{android.R.attr.state_pressed}, btnPressedDrawable);
		btnStateDrawable.addState(StateSet.WILD_CARD, btnDefaultDrawable);
		btn.setBackgroundDrawable(btnStateDrawable);
		btnParams2 = new LinearLayout.LayoutParams(buttonSize, buttonSize);
		btnParams2.rightMargin = 1;
		btnParams2.bottomMargin = 1;
		btnParams2.weight = 1;
		lineBtns.addView(btn, btnParams2);
		
		lineBtns = new LinearLayout(mContext);
		lineBtns.setOrientation(LinearLayout.HORIZONTAL);
		lineBtnsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lineBtnsParams.weight = 1;
		smallKeyboard.addView(lineBtns, lineBtnsParams);
		
		btn = new Button(mContext);
		btn.setId(15);
		btn.setOnClickListener(this);
		btn.setTextSize(25);
		btn.setTextColor(Color.WHITE);
		btn.setText("4");
		btnStateDrawable = new StateListDrawable();
		btnStateDrawable.addState(new int[]{android.R.attr.state_pressed}, btnPressedDrawable);
		btnStateDrawable.addState(StateSet.WILD_CARD, btnDefaultDrawable);
		btn.setBackgroundDrawable(btnStateDrawable);
		btnParams2 = new LinearLayout.LayoutParams(buttonSize, buttonSize);
		btnParams2.rightMargin = 1;
		btnParams2.bottomMargin = 1;
		btnParams2.weight = 1;
		lineBtns.addView(btn, btnParams2);
		
		btn = new Button(mContext);
		btn.setId(16);
		btn.setOnClickListener(this);
		btn.setTextSize(25);
		btn.setTextColor(Color.WHITE);
		btn.setText("5");
		btnStateDrawable = new StateListDrawable();
		btnStateDrawable.addState(new int[]{android.R.attr.state_pressed}, btnPressedDrawable);
		btnStateDrawable.addState(StateSet.WILD_CARD, btnDefaultDrawable);
		btn.setBackgroundDrawable(btnStateDrawable);
		btnParams2 = new LinearLayout.LayoutParams(buttonSize, buttonSize);
		btnParams2.rightMargin = 1;
		btnParams2.bottomMargin = 1;
		btnParams2.weight = 1;
		lineBtns.addView(btn, btnParams2);
		
		btn = new Button(mContext);
		btn.setId(17);
		btn.setOnClickListener(this);
		btn.setTextSize(25);
		btn.setTextColor(Color.WHITE);
		btn.setText("6");
		btnStateDrawable = new StateListDrawable();
		btnStateDrawable.addState(new int[]{android.R.attr.state_pressed}, btnPressedDrawable);
		btnStateDrawable.addState(StateSet.WILD_CARD, btnDefaultDrawable);
		btn.setBackgroundDrawable(btnStateDrawable);
		btnParams2 = new LinearLayout.LayoutParams(buttonSize, buttonSize);
		btnParams2.rightMargin = 1;
		btnParams2.bottomMargin = 1;
		btnParams2.weight = 1;
		lineBtns.addView(btn, btnParams2);
		
		lineBtns = new LinearLayout(mContext);
		lineBtns.setOrientation(LinearLayout.HORIZONTAL);
		lineBtnsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lineBtnsParams.weight = 1;
		smallKeyboard.addView(lineBtns, lineBtnsParams);
		
		btn = new Button(mContext);
		btn.setId(18);
		btn.setOnClickListener(this);
		btn.setTextSize(25);
		btn.setTextColor(Color.WHITE);
		btn.setText("7");
		btnStateDrawable = new StateListDrawable();
		btnStateDrawable.addState(new int[]{android.R.attr.state_pressed}, btnPressedDrawable);
		btnStateDrawable.addState(StateSet.WILD_CARD, btnDefaultDrawable);
		btn.setBackgroundDrawable(btnStateDrawable);
		btnParams2 = new LinearLayout.LayoutParams(buttonSize, buttonSize);
		btnParams2.rightMargin = 1;
		btnParams2.bottomMargin = 1;
		btnParams2.weight = 1;
		lineBtns.addView(btn, btnParams2);
		
		btn = new Button(mContext);
		btn.setId(19);
		btn.setOnClickListener(this);
		btn.setTextSize(25);
		btn.setTextColor(Color.WHITE);
		btn.setText("8");
		btnStateDrawable = new StateListDrawable();
		btnStateDrawable.addState(new int[]{android.R.attr.state_pressed}, btnPressedDrawable);
		btnStateDrawable.addState(StateSet.WILD_CARD, btnDefaultDrawable);
		btn.setBackgroundDrawable(btnStateDrawable);
		btnParams2 = new LinearLayout.LayoutParams(buttonSize, buttonSize);
		btnParams2.rightMargin = 1;
		btnParams2.bottomMargin = 1;
		btnParams2.weight = 1;
		lineBtns.addView(btn, btnParams2);
		
		btn = new Button(mContext);
		btn.setId(20);
		btn.setOnClickListener(this);
		btn.setTextSize(25);
		btn.setTextColor(Color.WHITE);
		btn.setText("9");
		btnStateDrawable = new StateListDrawable();
		btnStateDrawable.addState(new int[]{android.R.attr.state_pressed}, btnPressedDrawable);
		btnStateDrawable.addState(StateSet.WILD_CARD, btnDefaultDrawable);
		btn.setBackgroundDrawable(btnStateDrawable);
		btnParams2 = new LinearLayout.LayoutParams(buttonSize, buttonSize);
		btnParams2.rightMargin = 1;
		btnParams2.bottomMargin = 1;
		btnParams2.weight = 1;
		lineBtns.addView(btn, btnParams2);
		
		// The last row is a RelativeLayout so that 0, DEL and OK can be chained left to right by
		// RIGHT_OF rules on ids 11 and 3.
		RelativeLayout lineRbtns = new RelativeLayout(mContext);
		LinearLayout.LayoutParams lineRbtnsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lineRbtnsParams.weight = 1;
		smallKeyboard.addView(lineRbtns, lineRbtnsParams);
		
		btn = new Button(mContext);
		btn.setId(11);
		btn.setOnClickListener(this);
		btn.setTextSize(25);
		btn.setTextColor(Color.WHITE);
		btn.setText("0");
		btn.setPadding(5, 5, 5, 5);
		btn.setGravity(Gravity.CENTER);
		btnStateDrawable = new StateListDrawable();
		btnStateDrawable.addState(new int[]{android.R.attr.state_pressed}, btnPressedDrawable);
		btnStateDrawable.addState(StateSet.WILD_CARD, btnDefaultDrawable);
		btn.setBackgroundDrawable(btnStateDrawable);
		RelativeLayout.LayoutParams btnRParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
		btnRParams.rightMargin = 1;
		btnRParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		lineRbtns.addView(btn, btnRParams);
		
		btn = new Button(mContext);
		btn.setId(3);
		btn.setOnClickListener(this);
		btn.setTextSize(20);
		btn.setTextColor(Color.WHITE);
		btn.setText("DEL");
		btn.setPadding(5, 5, 5, 5);
		btn.setGravity(Gravity.CENTER);
		btnStateDrawable = new StateListDrawable();
		btnStateDrawable.addState(new int[]{android.R.attr.state_pressed}, btnPressedDrawable);
		btnStateDrawable.addState(StateSet.WILD_CARD, btnDefaultDrawable);
		btn.setBackgroundDrawable(btnStateDrawable);
		btnRParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
		btnRParams.rightMargin = 1;
		btnRParams.addRule(RelativeLayout.RIGHT_OF, 11);
		lineRbtns.addView(btn, btnRParams);
		
		btn = new Button(mContext);
		btn.setId(21);
		btn.setOnClickListener(this);
		btn.setTextSize(20);
		btn.setTextColor(Color.WHITE);
		btn.setText("OK");
		btn.setPadding(5, 5, 5, 5);
		btn.setGravity(Gravity.CENTER);
		btnStateDrawable = new StateListDrawable();
		btnStateDrawable.addState(new int[]{android.R.attr.state_pressed}, btnPressedDrawable);
		btnStateDrawable.addState(StateSet.WILD_CARD, btnDefaultDrawable);
		btn.setBackgroundDrawable(btnStateDrawable);
		btnRParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
		btnRParams.rightMargin = 1;
		btnRParams.addRule(RelativeLayout.RIGHT_OF, 3);
		lineRbtns.addView(btn, btnRParams);
		
		
		// Touches that no child consumes reach mRoot, which calls the inherited mBackListener if
		// one is set and always consumes the event.
		mRoot.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (mBackListener != null) {
					mBackListener.onBack(ChannelSelectController.this);
				}
				return true;
			}});
		
		// The adapter starts with no list, so getCount returns 0 until refreshView supplies one.
		mChannelListAdapter = new ChannelAdapter();
		mListView.setAdapter(mChannelListAdapter);
		mListView.setOnItemClickListener(itemClickListener);
	}
	
	@Override
	public View getView() {
		// Returns the root built by init; refreshView checks its visibility before updating
		// anything.
		return mRoot;
	}
	
	/**
	 * Replaces any earlier listener; null stops deliveries from both OK and row taps.
	 */
	public void setListener(OnChannelSelectedListener listener) {
		mListener = listener;
	}
	
	/**
	 * A tapped row becomes the selection by its sequence and is delivered unless its type is
	 * 1001. The header text is not redrawn here.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView adapterView, View view, int position, long id) {
			// The item comes from ChannelAdapter.getItem, so position indexes the filtered list,
			// not mChannels.
			ProgramInfo channel = (ProgramInfo)adapterView.getItemAtPosition(position);
			mSelection = channel.sequence;
			if (mListener != null && channel.type != ProgramInfo.TYPE_LIVE_CNTV) {
				mListener.onChannelSelected(channel);
			}
		}
		
	};
	
	/**
	 * Rows for the filtered list. Channels with type 1001 are shown greyed and are disabled.
	 */
	final class ChannelAdapter extends BaseAdapter {
		/**
		 * Either mChannels itself or a filtered copy, as handed over by refreshView; null until
		 * the first refresh that has channels.
		 */
		private ArrayList<ProgramInfo> channels;
		
		public void setChannels(ArrayList<ProgramInfo> channels) {
			this.channels = channels;
		}

		public final int getCount() {
			return channels == null ? 0 : channels.size();
		}
		
		/**
		 * Unlike getCount, this does not check for a null list, so callers must pass a position
		 * below getCount.
		 */
		public final Object getItem(int i) {
			return channels.get(i);
		}
		
		public final long getItemId(int i) {
			// Row ids come from videoId, not from the position.
			return channels.get(i).videoId;
		}
		
		public final boolean isEnabled(int i) {
			// Rows of the greyed type report disabled so the ListView does not deliver clicks for
			// them; other rows defer to BaseAdapter.
			return channels != null && channels.get(i).type == ProgramInfo.TYPE_LIVE_CNTV ? false : super.isEnabled(i);
		}
		
		public final View getView(int i, View view, ViewGroup viewgroup) {
			final ProgramInfo channel = channels.get(i);
			// A row is built only when no recycled view is given, and its two TextViews carry ids
			// 1 and 2 so that new and recycled rows are filled the same way through findViewById.
			if(view == null) {
				LinearLayout itemLayout = new LinearLayout(mContext);
				itemLayout.setPadding(10, 10, 10, 10);
				itemLayout.setOrientation(LinearLayout.HORIZONTAL);
				itemLayout.setBackgroundDrawable(DrawableLoader.loadDrawable("galmevel_select_channel_ctl_list_item.png"));
				LinearLayout.LayoutParams itemLayoutParams = null;
				final TextView sequenceText = new TextView(mContext);
				sequenceText.setId(1);
				sequenceText.setTextColor(Color.WHITE);
				sequenceText.setTextSize(18);
				itemLayoutParams = new LinearLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, mContext.getResources().getDisplayMetrics()), LinearLayout.LayoutParams.WRAP_CONTENT);
				itemLayoutParams.gravity = Gravity.CENTER_VERTICAL;
				itemLayout.addView(sequenceText, itemLayoutParams);
				final TextView nameText = new TextView(mContext);
				nameText.setId(2);
				nameText.setTextSize(17);
				itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				itemLayoutParams.gravity = Gravity.CENTER_VERTICAL;
				itemLayout.addView(nameText, itemLayoutParams);
				view = itemLayout;
			} else {
				view = (LinearLayout)view;
			}
			
			// Colours are set on every call, not only on creation, because a recycled row may
			// still carry grey from a channel of type 1001.
			if (channel.type == ProgramInfo.TYPE_LIVE_CNTV) {
				((TextView)view.findViewById(1)).setTextColor(Color.GRAY);
				((TextView)view.findViewById(2)).setTextColor(Color.GRAY);
			} else {
				((TextView)view.findViewById(1)).setTextColor(Color.WHITE);
				((TextView)view.findViewById(2)).setTextColor(Color.WHITE);
			}
			
			((TextView)view.findViewById(1)).setText(String.valueOf(channel.sequence));
			((TextView)view.findViewById(2)).setText(channel.name);
			return view;
		}
	}
}
