/*
 * Turns touches into a stacked ice-cream display: flavour buttons add a scoop, and a drag on any
 * other view throws the whole cone away in one of four directions. onTouch is the entry point; a
 * flavour-button release raises the activity's static scoopCount and passes it to setIce, which
 * shows that many scoop layers, stacks them with top margins and calls setIceShape to paint the
 * newest layer and notify the activity. A drag release goes to sendMessage, which classifies the
 * swipe and plays an animation, then setIcecreamReset hides every layer and zeroes the count after
 * a delay. The layout params are cached once in the constructor and changed in place after that.
 */
package com.jalroro.guppi.ui;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jalroro.b2.IceCreamActivity;
import com.jalroro.b2.R;
import com.jalroro.guppi.Guppi;

@SuppressLint("ShowToast")
public class IceTouch implements View.OnTouchListener {

	/**
	 * Activity that supplies the base ice-cream size, the direction flags checked in sendMessage
	 * and the iceCream callback that every scoop and throw reports to.
	 */
	private IceCreamActivity guppi;

	/**
	 * Recorded only for views that are not flavour buttons, and read by sendMessage together with
	 * the up point; event.getX and getY are relative to the touched view.
	 */
	private float downPointX;
	private float downPointY;
	private float upPointX;
	private float upPointY;

	/**
	 * Drag delta, release minus press, recomputed on each sendMessage call.
	 */
	private float movePointX;
	private float movePointY;

	public LinearLayout coneLayout; /* 아이스크림 콘 영역 */

	public LinearLayout firstScoopLayout; /* 1단 아이스크림 영역 */

	public LinearLayout secondScoopLayout; /* 2단 아이스크림 영역 */

	public LinearLayout thirdScoopLayout; /* 3단 아이스크림 영역 */

	public LinearLayout fourthScoopLayout; /* 4단 아이스크림 영역 */

	public LinearLayout fifthScoopLayout; /* 5단 아이스크림 영역 */

	public FrameLayout iceCreamLayout; /* 아이스크림 전체 영역 */

	private float screenWidth;
	private float screenHeight;

	/**
	 * These are the objects returned by getLayoutParams, so setIce and setIcecreamReset change
	 * them in place and then set them again to trigger a new layout; the constructor's casts throw
	 * unless each layout's params are FrameLayout.LayoutParams.
	 */
	public FrameLayout.LayoutParams coneParam; /* 아이스크림 콘 그릴 params */

	public FrameLayout.LayoutParams firstScoopParam; /* 1단 그릴 params */

	public FrameLayout.LayoutParams secondScoopParam; /* 2단 그릴 params */

	public FrameLayout.LayoutParams thirdScoopParam; /* 3단 그릴 params */

	public FrameLayout.LayoutParams fourthScoopParam; /* 4단 그릴 params */

	public FrameLayout.LayoutParams fifthScoopParam; /* 5단 그릴 params */

	public FrameLayout.LayoutParams iceCreamParam; /* 아이스크림 콘 + 5단 아이스크림 전체 params */

	/**
	 * Loaded once in the constructor and reused for every throw.
	 */
	private Animation leftAnimation; /* 왼쪽으로 던질 때 실행 애니메이션 */
	private Animation rightAnimation; /* 오른쪽으로 던질 때 실행 애니메이션 */
	private Animation centerAnimation; /* 가운데로 던질 때 실행 애니메이션 */
	private Animation trashAnimation; /* 버릴 때 실행 애니메이션 */

	/**
	 * Taken from the newest scoop layer in setIce and used as the step for stacking margins;
	 * getHeight returns 0 for a view that has not been laid out yet.
	 */
	public float scoopHeight; /* 아이스크림 한스쿱의 높이 */
	public float scoopWidth; /* 아이스크림 한스쿱의 넓이 */

	/**
	 * Flavour codes passed from onTouch to setIce and matched in setIceShape; a value outside 0..3
	 * paints nothing.
	 */
	public final int ICE_BANANA = 0; /* 바나나 맛 */
	public final int ICE_MELON = 1; /* 멜론 맛 */
	public final int ICE_VANILLA = 2; /* 바닐라 맛 */
	public final int ICE_STRAWBERRY = 3; /* 딸기 맛 */

	public int soundStrawberry = 0;
	public int soundBanana = 0;
	public int soundMelon = 0;
	public int soundVanilla = 0;

	/**
	 * Each flag is set on ACTION_DOWN over that flavour's button and cleared on ACTION_UP, so a
	 * down/up pair adds one scoop and an up with no recorded down is ignored.
	 */
	public boolean isBananaTouch = false;
	public boolean isStrawberryTouch = false;
	public boolean isMelonTouch = false;
	public boolean isVanillaTouch = false;

	public float iceCreamHeight;

	public Handler handler = new Handler();

	/**
	 * IceTouch 생성자
	 * 
	 * @param _guppi
	 * @param _coneLayout
	 * @param _firstScoopLayout
	 * @param _secondScoopLayout
	 * @param _thirdScoopLayout
	 * @param _fourthScoopLayout
	 * @param _fifthScoopLayout
	 * @param _iceCreamLayout
	 */
	public IceTouch(IceCreamActivity _guppi, LinearLayout _coneLayout,
			LinearLayout _firstScoopLayout, LinearLayout _secondScoopLayout,
			LinearLayout _thirdScoopLayout, LinearLayout _fourthScoopLayout,
			LinearLayout _fifthScoopLayout, FrameLayout _iceCreamLayout) {

		this.guppi = _guppi;

		this.coneLayout = _coneLayout;
		this.firstScoopLayout = _firstScoopLayout;
		this.secondScoopLayout = _secondScoopLayout;
		this.thirdScoopLayout = _thirdScoopLayout;
		this.fourthScoopLayout = _fourthScoopLayout;
		this.fifthScoopLayout = _fifthScoopLayout;

		this.iceCreamLayout = _iceCreamLayout;

		screenWidth = _guppi.getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = _guppi.getWindowManager().getDefaultDisplay()
				.getHeight();

		coneParam = (FrameLayout.LayoutParams) _coneLayout.getLayoutParams();
		firstScoopParam = (FrameLayout.LayoutParams) _firstScoopLayout
				.getLayoutParams();
		secondScoopParam = (FrameLayout.LayoutParams) _secondScoopLayout
				.getLayoutParams();
		thirdScoopParam = (FrameLayout.LayoutParams) _thirdScoopLayout
				.getLayoutParams();
		fourthScoopParam = (FrameLayout.LayoutParams) _fourthScoopLayout
				.getLayoutParams();
		fifthScoopParam = (FrameLayout.LayoutParams) _fifthScoopLayout
				.getLayoutParams();

		iceCreamParam = (FrameLayout.LayoutParams) this.iceCreamLayout
				.getLayoutParams();

		this.iceCreamLayout.measure(View.MeasureSpec.AT_MOST,
				View.MeasureSpec.AT_MOST);

		leftAnimation = AnimationUtils.loadAnimation(_guppi, R.anim.slide_left);
		rightAnimation = AnimationUtils.loadAnimation(_guppi,
				R.anim.slide_right);
		centerAnimation = AnimationUtils.loadAnimation(_guppi,
				R.anim.slide_center);
		trashAnimation = AnimationUtils
				.loadAnimation(_guppi, R.anim.slide_trash);

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only DOWN and UP are handled; moves and other actions pass through with no effect.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			switch (v.getId()) {
			case R.id.btn_strawberry:
				if (isStrawberryTouch == false) {
					// The guard keeps a repeated DOWN from swapping the image or setting the flag
					// again.
					v.setBackgroundResource(R.drawable.ice_btn_strawberry_press);
					isStrawberryTouch = true;
				}
				break;
			case R.id.btn_melon:
				if (isMelonTouch == false) {
					v.setBackgroundResource(R.drawable.ice_btn_melon_press);
					isMelonTouch = true;
				}
				break;
			case R.id.btn_banana:
				if (isBananaTouch == false) {
					v.setBackgroundResource(R.drawable.ice_btn_banana_press);
					isBananaTouch = true;
				}
				break;
			case R.id.btn_vanilla:
				if (isVanillaTouch == false) {
					v.setBackgroundResource(R.drawable.ice_btn_vanilla_press);
					isVanillaTouch = true;
				}
				break;
			// Any other view using this listener is treated as the drag surface; only its press
			// position is stored here.
			default:
				downPointX = event.getX();
				downPointY = event.getY();
			}
			break;

		case MotionEvent.ACTION_UP:
			switch (v.getId()) {
			case R.id.btn_strawberry:
				if (isStrawberryTouch == true) {
					// scoopCount is a static on the activity, shared with setIcecreamReset, which
					// zeroes it; the new value picks the case in setIce, e.g. a strawberry tap
					// with two scoops shown calls setIce(3, ICE_STRAWBERRY).
					IceCreamActivity.scoopCount++;
					// 딸기맛 버튼 이미지 바꿈
					v.setBackgroundResource(R.drawable.ice_btn_strawberry);
					setIce(IceCreamActivity.scoopCount, ICE_STRAWBERRY);
					isStrawberryTouch = false;
				}
				break;
			case R.id.btn_melon:
				if (isMelonTouch == true) {
					IceCreamActivity.scoopCount++;
					v.setBackgroundResource(R.drawable.ice_btn_melon);
					setIce(IceCreamActivity.scoopCount, ICE_MELON);
					isMelonTouch = false;
				}
				break;
			case R.id.btn_banana:
				if (isBananaTouch == true) {
					IceCreamActivity.scoopCount++;
					v.setBackgroundResource(R.drawable.ice_btn_banana);
					setIce(IceCreamActivity.scoopCount, ICE_BANANA);
					isBananaTouch = false;
				}
				break;
			case R.id.btn_vanilla:
				if (isVanillaTouch == true) {
					IceCreamActivity.scoopCount++;
					v.setBackgroundResource(R.drawable.ice_btn_vanilla);
					setIce(IceCreamActivity.scoopCount, ICE_VANILLA);
					isVanillaTouch = false;
				}
				break;
			default:
				upPointX = event.getX();
				upPointY = event.getY();

				iceCreamParam = (FrameLayout.LayoutParams) this.iceCreamLayout
						.getLayoutParams();

				// sendMessage reads the down and up fields, so the two assignments above must come
				// first.
				sendMessage();
			}
			break;
		}

		// Returning true consumes every event; a view must consume ACTION_DOWN to receive the
		// ACTION_UP of the same gesture.
		return true;
	}

	/**
	 * 선택된 아이스크림을 만든다.
	 * 
	 * @param scoopCount
	 *            : 스쿱 수
	 * @param iceType
	 *            : 아이스크림 종류
	 */
	public void setIce(int scoopCount, int iceType) {

		// Values outside 1..5 fall to default and change nothing, so once scoopCount passes 5,
		// further taps still raise the count but the stack stays at five.
		switch (scoopCount) {
		// The first scoop starts a fresh stack: the container returns to the activity's base size,
		// every margin is zeroed and applied, and only the cone and first layer are shown.
		case 1: /* 아이스크림 1단 아이스크림 경우 */
			iceCreamParam.height = IceCreamActivity.iceCreamHeight;
			iceCreamParam.width = IceCreamActivity.iceCreamWidth;

			coneParam.topMargin = 0;
			firstScoopParam.topMargin = 0;
			secondScoopParam.topMargin = 0;
			thirdScoopParam.topMargin = 0;
			fourthScoopParam.topMargin = 0;
			fifthScoopParam.topMargin = 0;

			iceCreamParam.topMargin = 0;

			iceCreamLayout.setLayoutParams(iceCreamParam);
			coneLayout.setLayoutParams(coneParam);
			firstScoopLayout.setLayoutParams(firstScoopParam);
			secondScoopLayout.setLayoutParams(secondScoopParam);
			thirdScoopLayout.setLayoutParams(thirdScoopParam);
			fourthScoopLayout.setLayoutParams(fourthScoopParam);
			fifthScoopLayout.setLayoutParams(fifthScoopParam);

			coneLayout.setVisibility(View.VISIBLE);
			firstScoopLayout.setVisibility(View.VISIBLE);
			secondScoopLayout.setVisibility(View.INVISIBLE);
			thirdScoopLayout.setVisibility(View.INVISIBLE);
			fourthScoopLayout.setVisibility(View.INVISIBLE);
			fifthScoopLayout.setVisibility(View.INVISIBLE);

			scoopHeight = firstScoopLayout.getHeight();
			scoopWidth = firstScoopLayout.getWidth();

			Log.d("Ice", "firstScoop width : " + iceCreamLayout.getWidth()
					+ " height :  " + iceCreamLayout.getHeight());

			setIceShape(iceType, firstScoopLayout);

			// With scoopHeight 100 the cone drops 80 px below the scoop, and the container moves
			// down 40 px and grows by 80 px over iceCreamHeight, so the scoop overlaps the cone by
			// a fifth.
			coneParam.topMargin = (int) (scoopHeight * 0.8);
			iceCreamParam.topMargin = (int) (scoopHeight * 0.4);

			iceCreamParam.height = IceCreamActivity.iceCreamHeight
					+ (int) (scoopHeight * 0.8);

			// Applied through the activity's static layout references rather than this object's
			// fields.
			IceCreamActivity.coneLayout.setLayoutParams(coneParam);
			IceCreamActivity.iceCreamLayout.setLayoutParams(iceCreamParam);
			break;
		// Cases 2 to 5 do no reset; each shows one more layer and moves every lower layer down one
		// step.
		case 2: /* 2층 아이스크림 경우 */
			coneLayout.setVisibility(View.VISIBLE);
			firstScoopLayout.setVisibility(View.VISIBLE);
			secondScoopLayout.setVisibility(View.VISIBLE);
			thirdScoopLayout.setVisibility(View.INVISIBLE);
			fourthScoopLayout.setVisibility(View.INVISIBLE);
			fifthScoopLayout.setVisibility(View.INVISIBLE);

			scoopHeight = secondScoopLayout.getHeight();
			scoopWidth = secondScoopLayout.getWidth();

			setIceShape(iceType, secondScoopLayout);

			// Each lower layer sits one step of (int)(0.8 × scoopHeight) further down, so the
			// newest layer keeps margin 0; with scoopHeight 100 the cone gets 160, the first scoop
			// 80 and the container 80.
			coneParam.topMargin = (int) (scoopHeight * 0.8) * 2;
			firstScoopParam.topMargin = (int) (scoopHeight * 0.8);
			// The int cast comes after the multiply, so rounding can differ from the steps: with
			// scoopHeight 101 in case 3 the container gets (int)121.2 = 121, while each step is
			// (int)80.8 = 80.
			iceCreamParam.topMargin = (int) (2 * (scoopHeight * 0.4));

			iceCreamParam.height = IceCreamActivity.iceCreamHeight
					+ (int) (scoopHeight * 0.8) * 2;

			IceCreamActivity.coneLayout.setLayoutParams(coneParam);
			IceCreamActivity.firstScoopLayout.setLayoutParams(firstScoopParam);
			IceCreamActivity.iceCreamLayout.setLayoutParams(iceCreamParam);
			break;
		case 3: /* 3층 아이스크림 경우 */
			coneLayout.setVisibility(View.VISIBLE);
			firstScoopLayout.setVisibility(View.VISIBLE);
			secondScoopLayout.setVisibility(View.VISIBLE);
			thirdScoopLayout.setVisibility(View.VISIBLE);
			fourthScoopLayout.setVisibility(View.INVISIBLE);
			fifthScoopLayout.setVisibility(View.INVISIBLE);

			scoopHeight = thirdScoopLayout.getHeight();
			scoopWidth = thirdScoopLayout.getWidth();

			setIceShape(iceType, thirdScoopLayout);

			coneParam.topMargin = (int) (scoopHeight * 0.8) * 3;
			firstScoopParam.topMargin = (int) (scoopHeight * 0.8) * 2;
			secondScoopParam.topMargin = (int) (scoopHeight * 0.8);
			thirdScoopParam.topMargin = 0;

			// With scoopHeight 100: margins 240, 160, 80 and 0 from cone to top, container margin
			// 120 and height iceCreamHeight + 240.
			iceCreamParam.topMargin = (int) (3 * (scoopHeight * 0.4));

			iceCreamParam.height = IceCreamActivity.iceCreamHeight
					+ (int) (scoopHeight * 0.8) * 3;

			IceCreamActivity.coneLayout.setLayoutParams(coneParam);
			IceCreamActivity.firstScoopLayout.setLayoutParams(firstScoopParam);
			IceCreamActivity.secondScoopLayout
					.setLayoutParams(secondScoopParam);
			IceCreamActivity.thirdScoopLayout.setLayoutParams(thirdScoopParam);
			IceCreamActivity.iceCreamLayout.setLayoutParams(iceCreamParam);
			break;
		case 4: /* 4층 아이스크림 경우 */
			coneLayout.setVisibility(View.VISIBLE);
			firstScoopLayout.setVisibility(View.VISIBLE);
			secondScoopLayout.setVisibility(View.VISIBLE);
			thirdScoopLayout.setVisibility(View.VISIBLE);
			fourthScoopLayout.setVisibility(View.VISIBLE);
			fifthScoopLayout.setVisibility(View.INVISIBLE);

			scoopHeight = fourthScoopLayout.getHeight();
			scoopWidth = fourthScoopLayout.getWidth();
			setIceShape(iceType, fourthScoopLayout);

			// Same pattern with four steps: the cone is four steps down and the fourth layer is at
			// 0.
			coneParam.topMargin = (int) (scoopHeight * 0.8) * 4;
			firstScoopParam.topMargin = (int) (scoopHeight * 0.8) * 3;
			secondScoopParam.topMargin = (int) (scoopHeight * 0.8) * 2;
			thirdScoopParam.topMargin = (int) (scoopHeight * 0.8);
			fourthScoopParam.topMargin = 0;

			iceCreamParam.topMargin = (int) (4 * (scoopHeight * 0.4));

			iceCreamParam.height = IceCreamActivity.iceCreamHeight
					+ (int) (scoopHeight * 0.8) * 4;

			IceCreamActivity.coneLayout.setLayoutParams(coneParam);
			IceCreamActivity.firstScoopLayout.setLayoutParams(firstScoopParam);
			IceCreamActivity.secondScoopLayout
					.setLayoutParams(secondScoopParam);
			IceCreamActivity.thirdScoopLayout.setLayoutParams(thirdScoopParam);
			IceCreamActivity.fourthScoopLayout
					.setLayoutParams(fourthScoopParam);

			IceCreamActivity.iceCreamLayout.setLayoutParams(iceCreamParam);
			break;

		case 5: /* 5층 아이스크림 경우 */
			coneLayout.setVisibility(View.VISIBLE);
			firstScoopLayout.setVisibility(View.VISIBLE);
			secondScoopLayout.setVisibility(View.VISIBLE);
			thirdScoopLayout.setVisibility(View.VISIBLE);
			fourthScoopLayout.setVisibility(View.VISIBLE);
			fifthScoopLayout.setVisibility(View.VISIBLE);

			scoopHeight = fifthScoopLayout.getHeight();
			scoopWidth = fifthScoopLayout.getWidth();
			setIceShape(iceType, fifthScoopLayout);

			// Five steps, the tallest stack the switch handles; the fifth layer is at 0.
			coneParam.topMargin = (int) (scoopHeight * 0.8) * 5;
			firstScoopParam.topMargin = (int) (scoopHeight * 0.8) * 4;
			secondScoopParam.topMargin = (int) (scoopHeight * 0.8) * 3;
			thirdScoopParam.topMargin = (int) (scoopHeight * 0.8) * 2;
			fourthScoopParam.topMargin = (int) (scoopHeight * 0.8);
			fifthScoopParam.topMargin = 0;

			iceCreamParam.topMargin = (int) (5 * (scoopHeight * 0.4));

			iceCreamParam.height = IceCreamActivity.iceCreamHeight
					+ (int) (scoopHeight * 0.8) * 5;

			IceCreamActivity.coneLayout.setLayoutParams(coneParam);
			IceCreamActivity.firstScoopLayout.setLayoutParams(firstScoopParam);
			IceCreamActivity.secondScoopLayout
					.setLayoutParams(secondScoopParam);
			IceCreamActivity.thirdScoopLayout.setLayoutParams(thirdScoopParam);
			IceCreamActivity.fourthScoopLayout
					.setLayoutParams(fourthScoopParam);
			IceCreamActivity.fifthScoopLayout.setLayoutParams(fifthScoopParam);

			IceCreamActivity.iceCreamLayout.setLayoutParams(iceCreamParam);
			break;

		default:
			break;
		}

	}

	/**
	 * 아이스크림 모양을 결정
	 * 
	 * @param iceType
	 *            : 아이스크림 종류
	 * @param linear
	 *            : 아이스크림 모양을 그릴 레이아웃
	 */
	public void setIceShape(int iceType, LinearLayout linear) {

		// Paints the given layer with the flavour's bitmap, then reports the matching Guppi code
		// to the activity with value 1.0f; an unknown type does neither.
		switch (iceType) {
		case ICE_BANANA:
			// The cast throws unless the resource loads as a BitmapDrawable.
			linear.setBackgroundDrawable((BitmapDrawable) guppi.getResources()
					.getDrawable(R.drawable.ice_shape_banana));

			guppi.iceCream(Guppi.GUPPI_UI_ICE_BANANA, 1.0f);
			break;
		case ICE_MELON:
			linear.setBackgroundDrawable((BitmapDrawable) guppi.getResources()
					.getDrawable(R.drawable.ice_shape_melon));

			guppi.iceCream(Guppi.GUPPI_UI_ICE_MELON, 1.0f);
			break;
		case ICE_VANILLA:
			linear.setBackgroundDrawable((BitmapDrawable) guppi.getResources()
					.getDrawable(R.drawable.ice_shape_vanilla));

			guppi.iceCream(Guppi.GUPPI_UI_ICE_VANILLA, 1.0f);
			break;
		case ICE_STRAWBERRY:
			linear.setBackgroundDrawable((BitmapDrawable) guppi.getResources()
					.getDrawable(R.drawable.ice_shape_strawberry));

			guppi.iceCream(Guppi.GUPPI_UI_ICE_STRAWBERRY, 1.0f);
			break;
		}

	}

	/**
	 * 터치했을때 이동하는 동작 처리.
	 */
	public void sendMessage() {
		movePointX = upPointX - downPointX;
		movePointY = upPointY - downPointY;

		// The distance is the truncated square root of |dx| + |dy|, so it exceeds 10 only when
		// |dx| + |dy| is at least 121; e.g. dx -100 and dy -30 give 130, root about 11.4, cast to
		// 11, which passes.
		int distance = (int) Math.sqrt(Math.abs(movePointX)
				+ Math.abs(movePointY));

		// atan2 takes dx first, so the angle is measured from the downward +Y axis: 0° is straight
		// down, ±180° straight up, negative angles lean left and positive ones lean right.
		double touch_angle = Math.atan2(movePointX, movePointY);

		if (distance > 10) {

			// Any angle from -90° to 90°, i.e. a release level with or below the press, throws the
			// cone into the trash; the direction flags are not checked here.
			if (((180 * touch_angle) / Math.PI) >= -90
					&& ((180 * touch_angle) / Math.PI) <= 90) {
				iceCreamLayout.startAnimation(trashAnimation);

				setIcecreamReset(trashAnimation);

				guppi.iceCream(Guppi.GUPPI_UI_ICE_TRASH, 1.0f);

			} else if (((180 * touch_angle) / Math.PI) < -90
					&& ((180 * touch_angle) / Math.PI) > -160) {

				// Up-and-left drags between -90° and -160° go left, e.g. dx -100 and dy -30 give
				// about -107°; if canFlyingToLeft is false nothing happens and the stack stays.
				if (guppi.canFlyingToLeft) {
					iceCreamLayout.startAnimation(leftAnimation);

					setIcecreamReset(leftAnimation);

					guppi.iceCream(Guppi.GUPPI_UI_ICE_SLIDE_LEFT, 1.0f);
				}
			} else if (((180 * touch_angle) / Math.PI) > 90
					&& ((180 * touch_angle) / Math.PI) < 160) {

				// Up-and-right drags between 90° and 160° go right, again only when the activity
				// allows it.
				if (guppi.canFlyingToRight) {
					iceCreamLayout.startAnimation(rightAnimation);

					setIcecreamReset(rightAnimation);

					guppi.iceCream(Guppi.GUPPI_UI_ICE_SLIDE_RIGHT, 1.0f);
				}
			} else {
				// Anything steeper than 160° either way, including exactly ±160° and straight up
				// (dx 0 gives 180°), goes to the centre.
				if (guppi.canFlyingToCenter) {
					iceCreamLayout.startAnimation(centerAnimation);
					setIcecreamReset(centerAnimation);

					guppi.iceCream(Guppi.GUPPI_UI_ICE_SLIDE_CENTER, 1.0f);
				}

			}
		}

	}

	/**
	 * 아이스크림 던졌을 경우 postDelay를 걸어서 애니매이션 실행되는 동안 처리함.
	 */
	public void setIcecreamReset(Animation anim) {
		// A new Handler is bound to the calling thread's looper; called from onTouch that is the
		// UI thread, so the posted runnables can change views.
		final Handler delayHandler = new Handler();

		// At 300 ms, while the throw animation runs, every layer including the cone is hidden.
		delayHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// 아이스크림 콘 숨김.
				coneLayout.setVisibility(View.INVISIBLE);
				firstScoopLayout.setVisibility(View.INVISIBLE);
				secondScoopLayout.setVisibility(View.INVISIBLE);
				thirdScoopLayout.setVisibility(View.INVISIBLE);
				fourthScoopLayout.setVisibility(View.INVISIBLE);
				fifthScoopLayout.setVisibility(View.INVISIBLE);
			}
		}, 300);

		delayHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// At 500 ms the count is zeroed and the margins and container size restored, so
				// the next scoop starts at case 1; a scoop added before this runs is cleared with
				// the rest.
				IceCreamActivity.scoopCount = 0;

				coneParam.topMargin = 0;
				firstScoopParam.topMargin = 0;
				secondScoopParam.topMargin = 0;
				thirdScoopParam.topMargin = 0;
				fourthScoopParam.topMargin = 0;
				fifthScoopParam.topMargin = 0;

				iceCreamParam.height = IceCreamActivity.iceCreamHeight;
				iceCreamParam.width = IceCreamActivity.iceCreamWidth;

				iceCreamParam.topMargin = 0;

				iceCreamLayout.setLayoutParams(iceCreamParam);
				coneLayout.setLayoutParams(coneParam);
				firstScoopLayout.setLayoutParams(firstScoopParam);
				secondScoopLayout.setLayoutParams(secondScoopParam);
				thirdScoopLayout.setLayoutParams(thirdScoopParam);
				fourthScoopLayout.setLayoutParams(fourthScoopParam);
				fifthScoopLayout.setLayoutParams(fifthScoopParam);

			}
		}, 500);

	};

}
