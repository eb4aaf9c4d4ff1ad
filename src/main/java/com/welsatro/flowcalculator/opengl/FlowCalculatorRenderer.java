/*
 * Builds and drives an OpenGL scene that shows pipe flow: a transparent outer cylinder sized by
 * the diameter, an inner cylinder and arrow whose length follows the speed, and an invisible flat
 * cube that can be picked for dragging. Diameter and speed values (read from the shared DataStore)
 * are mapped linearly to model scales and x positions, and drag deltas are mapped back to values.
 * After each change, object positions are projected to window coordinates and sent to the
 * listeners, so label views can follow the model. Callers must pick first with getObjectAt, then
 * stretch, then call stopMovingSelectedObject.
 */
package com.welsatro.flowcalculator.opengl;

import android.content.Context;
import android.graphics.PointF;
import android.util.Log;
import android.view.MotionEvent;

import com.welsatro.flowcalculator.R;
import com.welsatro.flowcalculator.listener.FlowCalculatorRendererListener;
import com.welsatro.flowcalculator.listener.LabelPositionsContainer;
import com.welsatro.flowcalculator.listener.ModelListener;
import com.welsatro.flowcalculator.listener.OnDrawFrameListener;
import com.welsatro.flowcalculator.singleton.DataStore;
import com.welsatro.flowcalculator.singleton.Logic;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.rajawali3d.Object3D;
import org.rajawali3d.lights.DirectionalLight;
import org.rajawali3d.lights.PointLight;
import org.rajawali3d.loader.LoaderOBJ;
import org.rajawali3d.loader.ParsingException;
import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.methods.DiffuseMethod;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.primitives.Cube;
import org.rajawali3d.renderer.Renderer;
import org.rajawali3d.util.GLU;
import org.rajawali3d.util.ObjectColorPicker;
import org.rajawali3d.util.OnObjectPickedListener;

public class FlowCalculatorRenderer extends Renderer implements OnObjectPickedListener {
	
	public static final float SCALE_FACTOR_ARROW_LENGTH = 1.2f;
	private static final String TAG = "FlowCalculatorRenderer";
	
	/**
	 * The diameter range in SI units maps linearly onto the outer cylinder's scale range.
	 * setModelDiameter clamps input to this range, and stretchOuterCylinder keeps the scale inside
	 * it.
	 */
	private static final float SI_VALUE_MIN_DIAMETER = 0.0025f;
	private static final float SI_VALUE_MAX_DIAMETER = 0.8f;
	private static final float SCALE_MODEL_MIN = 0.700f;
	private static final float SCALE_MODEL_MAX = 1.47f;
	private static final float OFFSET_VOLUME = 3f;
	
	/**
	 * The speed range in SI units. The inner cylinder's scale for this range is derived from the
	 * outer cylinder's current scale, not from the two SCALE_MODEL_*_SPEED values.
	 */
	private static final float SI_VALUE_MIN_SPEED = 0.8f;
	private static final float SI_VALUE_MAX_SPEED = 9f;
	private static final float SCALE_MODEL_MIN_SPEED = 0.8727f;
	private static final float SCALE_MODEL_MAX_SPEED = 2.2716f;
	
	/**
	 * The inner cylinder's x offset runs from this minimum at the lowest speed to this maximum at
	 * the highest speed.
	 */
	private static final float SCALE_MODEL_XPOS_MIN = -0.09977565f;
	private static final float SCALE_MODEL_XPOS_MAX = 0.25f;
	
	/**
	 * Turns raw drag deltas into scale units: a delta of 100 becomes a scale change of 0.1.
	 */
	private static final float SCALE_MOVE_FACTOR = 0.001f;
	/**
	 * Clamp limits for the arrow's scale, which is derived from the diameter.
	 */
	private static final float SCALE_ARROW_SHAFT_MIN = 0.20f;
	private static final float SCALE_ARROW_HEAD_MIN = 1.00f;
	private static final float SCALE_ARROW_SHAFT_MAX = 2.50f;
	private static final float SCALE_ARROW_HEAD_MAX = 1.50f;
	
	private Object3D mArrowHead;
	private Object3D mArrowShaft;
	private Object3D mCylinderOutside;
	private Object3D mCylinderInside;
	private Object3D mArrowTouchArea;
	private PointLight mLight1;
	private PointLight mLight2;
	private DirectionalLight mLight3;
	
	/**
	 * Selects objects by color under a screen point. Only the arrow touch area is registered with
	 * it, so only that object can become mSelectedObject.
	 */
	private ObjectColorPicker mPicker;
	/**
	 * Set by onObjectPicked and cleared by stopMovingSelectedObject. stretchInnerCylinder acts
	 * only while this is the touch area.
	 */
	private Object3D mSelectedObject;
	
	private ModelListener mModelListener;
	private FlowCalculatorRendererListener mRendererListener;
	private OnDrawFrameListener mOnDrawFrameListener;
	
	/**
	 * True from initScene until the first surface-size change, and only when a renderer listener
	 * exists. While true, picks and stretches are ignored.
	 */
	private boolean mOpenGlIsStarting = false;
	
	/**
	 * Viewport given to gluProject as {x, y, width, height}. It is created in initScene, and its
	 * width and height are refreshed on every surface resize.
	 */
	private int[] mViewPort;
	
	
	
	/**
	 * Constructor of the FlowCalculatorRenderer class.
	 * @param context the context of the Activity.
	 */
	public FlowCalculatorRenderer(Context context) {
		super(context);
		// Starts at 60 fps. initScene lowers this to 5 once the scene is built.
		setFrameRate(60);
	}

	public void setModelListener(ModelListener listener){
		this.mModelListener = listener;
	}

	public void setRendererListener(FlowCalculatorRendererListener rendererListener) {
		this.mRendererListener = rendererListener;
	}
	
	public void setOnDrawFrameListener (OnDrawFrameListener onDrawFrameListener) {
		mOnDrawFrameListener = onDrawFrameListener;
	}
	
	@Override
	public void initScene() {
		//inform the renderer listener that loading has started
		if (mRendererListener != null) {
			// The flag is raised only when someone can be told that loading has finished. Without
			// a listener, picking and stretching are never blocked.
			mOpenGlIsStarting = true;
			mRendererListener.openGlStartedLoading(this);
		}
		
		mLight1 = new PointLight();
		mLight1.setColor(0.8f, 0.8f, 0.8f);
		mLight1.setPower(2);
		mLight1.setPosition(-2.5,3,0);
		
		mLight2 = new PointLight();
		mLight2.setColor(0.8f, 0.8f, 0.8f);
		mLight2.setPower(3);
		mLight2.setPosition(3,-3,1);
		
		// A light with direction (1.5, 0, 0), added alongside the two point lights on either side
		// of the model.
		mLight3 = new DirectionalLight(1.5f, 0, 0);
		mLight3.setPosition(-1,-1,-2);
		mLight3.setColor(0.6f, 0.6f, 0.6f);
		mLight3.setPower(1);
		
		////////setup material//////////
		Material material = new Material();
		// One shared Lambert-lit material for every object, so each object differs only by the
		// color set on it.
		material.enableLighting(true);
		material.setDiffuseMethod(new DiffuseMethod.Lambert());
		
		//set view port
		mViewPort = new int[]{0,0,getViewportWidth(),getViewportHeight()};
		
		getCurrentScene().addLight(mLight1);
		getCurrentScene().addLight(mLight2);
		getCurrentScene().addLight(mLight3);
		
		///////////////// create outer cylinder ///////////////
		LoaderOBJ parser1;		
		try {
			// Only the group named "cylinder_outside" is taken from this OBJ. A parse error is
			// printed and leaves the field null.
			parser1 = new LoaderOBJ(mContext.getResources(), mTextureManager, R.raw.cylinder_new1_obj);
			parser1.parse();
			// ARGB color with a partial alpha (0x4F), combined with setTransparent so the inner
			// cylinder shows through.
			int color = 0x4FB2CCB2;
			mCylinderOutside = parser1.getParsedObject().getChildByName("cylinder_outside");
			mCylinderOutside.setMaterial(material);
			mCylinderOutside.setDoubleSided(false);
			mCylinderOutside.setTransparent(true);
			mCylinderOutside.setColor(color);
		} catch (ParsingException e) {	e.printStackTrace();}
		
		///////////////// create inner cylinder ///////////////
		LoaderOBJ parser2;		
		try {
			parser2 = new LoaderOBJ(mContext.getResources(), mTextureManager, R.raw.cylinder_inside_obj);
			parser2.parse();
			mCylinderInside = parser2.getParsedObject();
			// Rotated by 90 degrees around Y like the arrow parts. All later length changes and
			// offsets for these three objects are applied on x.
			mCylinderInside.setRotY(mCylinderInside.getRotY()+90);
			mCylinderInside.setName("Inner Cylinder");
			mCylinderInside.setMaterial(material);
			mCylinderInside.setPosition(new Vector3(0,0,0));
			// The slightly larger y and z scale keeps the inner surface just outside its nominal
			// size. setModelDiameter later overwrites scaleY with the diameter scale.
			mCylinderInside.setScaleY(1.02f);
			mCylinderInside.setScaleZ(1.02f);
			mCylinderInside.setScaleX(1.5);
			mCylinderInside.setColor(new Vector3(0.24d,0.48d,0.24d));
		} catch (ParsingException e) {	e.printStackTrace();}
		
		///////////////// create arrow shaft ///////////////
		LoaderOBJ parser3;		
		try {
			parser3 = new LoaderOBJ(mContext.getResources(), mTextureManager, R.raw.arrow_shaft_obj);
			parser3.parse();
			mArrowShaft = parser3.getParsedObject();
			mArrowShaft.setRotY(90);
			mArrowShaft.setScaleX(1.5);
			mArrowShaft.setScaleY(1.5);
			mArrowShaft.setName("Arrow Shaft");
			mArrowShaft.setMaterial(material);
			mArrowShaft.setColor(new Vector3(1,0.8,0));
		} catch (ParsingException e) {	e.printStackTrace();}
		
		///////////////// create arrowhead ///////////////
		LoaderOBJ parser4;		
		try {
			parser4 = new LoaderOBJ(mContext.getResources(), mTextureManager, R.raw.arrow_head_obj);
			parser4.parse();
			mArrowHead = parser4.getParsedObject();
			mArrowHead.setRotY(90);
			mArrowHead.setScale(1);
			mArrowHead.setName("Arrow Head");
			mArrowHead.setMaterial(material);
			mArrowHead.setColor(new Vector3(1,0.8,0));
		} catch (ParsingException e) {	e.printStackTrace();}
		
		///////////////// create arrow touch area ////////////////
		mArrowTouchArea = new Cube(1.65f);
		mArrowTouchArea.setName("Arrow Touch Area");
		mArrowTouchArea.setMaterial(material);
		mArrowTouchArea.setColor(0x00FFFFFF);
		mArrowTouchArea.setTransparent(true);
		mArrowTouchArea.setScaleZ(0.001);
		mArrowTouchArea.setScaleY(1);
		mArrowTouchArea.setX(1.65f/2f);
		// Depth test and depth writes stay on for the invisible plane.
		mArrowTouchArea.setDepthTestEnabled(true);
		mArrowTouchArea.setDepthMaskEnabled(true);
		
		getCurrentScene().addChild(mArrowHead);
		getCurrentScene().addChild(mArrowShaft);
		getCurrentScene().addChild(mCylinderInside);
		getCurrentScene().addChild(mCylinderOutside);
		getCurrentScene().addChild(mArrowTouchArea);
		
		// The picker reports through this class's onObjectPicked and onNoObjectPicked.
		mPicker = new ObjectColorPicker(this);
		mPicker.setOnObjectPickedListener(this);
		mPicker.registerObject(mArrowTouchArea);
		// The camera sits in front and to the right of the origin, so the x-axis stretch is seen
		// at an angle.
		getCurrentCamera().setPosition(2.5, 0, 4);
		getCurrentCamera().setLookAt(0, 0, 0);
		getCurrentScene().setBackgroundColor(0.7f, 0.7f, 0.7f, 1.0f);
		
		// Applies a starting diameter of 0.08 m to all objects, together with the speed currently
		// stored in DataStore. The diameter is reported with changeSpeed true, so the inner
		// cylinder is rescaled too.
		setModelDiameter(0.08f, true,true);
		
		// The scene is static between updates, so the rate drops from the 60 fps set in the
		// constructor.
		setFrameRate(5);
	}

	@Override
	public void onRenderSurfaceSizeChanged(GL10 gl, int width, int height) {
		super.onRenderSurfaceSizeChanged(gl, width, height);
		// gluProject must see the new size. Otherwise label positions would be computed against
		// the old viewport.
		mViewPort[2] = getViewportWidth();
		mViewPort[3] = getViewportHeight();		

		getCurrentCamera().setProjectionMatrix(width, height);
		//compute correct projection for all moveable Labels
		if (mRendererListener != null) {
			// Once the surface has a size, the model's screen points are computed and handed over
			// together with the "finished loading" event.
			PointF arrowHeadLocationOnScreen = getWindowProjectionForObject (mArrowHead);
			// densityDpi / 160f is the density factor, so 480 dpi gives 3 and an offset of 48 px,
			// while 240 dpi gives 1.5 and 24 px.
			PointF speedLabelPosition = new PointF(arrowHeadLocationOnScreen.x - Math.round(16 * (Logic.getInstance().getCurrentActivity().getResources().getDisplayMetrics().densityDpi / 160f)), arrowHeadLocationOnScreen.y);
			// The volume label anchors on the inner cylinder, offset right by a twelfth of its x
			// scale. The diameter label anchors one x scale to the left of the outer cylinder.
			double[] volumeLabelPosition = getWindowProjectionForCoordinates (mCylinderInside.getX()+mCylinderInside.getScaleX()/12, mCylinderInside.getY(), mCylinderInside.getZ());
			double[] diameterLabelPosition = getWindowProjectionForCoordinates (mCylinderOutside.getX() - mCylinderOutside.getScaleX(), mCylinderOutside.getY(), mCylinderOutside.getZ());
			mRendererListener.openGlFinishedLoading(this, arrowHeadLocationOnScreen, speedLabelPosition, volumeLabelPosition, diameterLabelPosition);
		}
		
		// Cleared on every resize, even without a listener. This unblocks picking and stretching.
		mOpenGlIsStarting = false;
	}
	
	@Override
	public void onObjectPicked(Object3D object) {
		// A pick that arrives during startup is ignored, so no drag can begin before the labels
		// have been placed.
		if (!mOpenGlIsStarting) {
			mSelectedObject = object;
		}	
	}
	 
	@Override
	public void onNoObjectPicked() {}

	@Override
	public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep,
			float yOffsetStep, int xPixelOffset, int yPixelOffset) {}

	@Override
	public void onTouchEvent(MotionEvent event) {}

	@Override
	public void onRenderFrame(GL10 gl) {
		super.onRenderFrame(gl);
		// Called after every rendered frame without a null check, so a draw listener must be set
		// before rendering starts.
		mOnDrawFrameListener.didDraw(); 
	}
	
	/**
	 * Starts a color pick at the screen point. The result comes back through onObjectPicked.
	 */
	public void getObjectAt(float x, float y) {
		if (!mOpenGlIsStarting) {
			mPicker.getObjectAt(x, y);
		}
	}
	
	/**
	 * Ends a drag: later stretchInnerCylinder calls do nothing until the touch area is picked
	 * again.
	 */
	public void stopMovingSelectedObject () {
		mSelectedObject = null;
		
		if (mModelListener != null) mModelListener.modelDidStopChangingObject();
	}
	
	/*
	 * Projects the world position of the given object to window coordinates using the current camera and viewport.
	 */
	private PointF getWindowProjectionForObject (Object3D object) {
		// The result uses OpenGL window coordinates, with y counted upward from the bottom of the
		// viewport. The depth value is dropped.
		double[] screenProjection = new double[3];
		double[] viewMatrixArray = new double[16];
		double[] projectionMatrixArray = new double[16];
		this.getCurrentCamera().getViewMatrix().toArray(viewMatrixArray);
		this.getCurrentCamera().getProjectionMatrix().toArray(projectionMatrixArray);
		GLU.gluProject(object.getWorldPosition().x, object.getWorldPosition().y, object.getWorldPosition().z, viewMatrixArray, 0, projectionMatrixArray, 0, mViewPort, 0, screenProjection, 0);
		return new PointF((float) screenProjection[0], (float) screenProjection[1]);
	}
	
	/**
	 * Same as the projection above, but for a free point. It returns x, y and depth as computed by
	 * gluProject.
	 */
	private double[] getWindowProjectionForCoordinates (double x, double y, double z) {
		double[] screenProjection = new double[3];
		double[] viewMatrixArray = new double[16];
		double[] projectionMatrixArray = new double[16];
		this.getCurrentCamera().getViewMatrix().toArray(viewMatrixArray);
		this.getCurrentCamera().getProjectionMatrix().toArray(projectionMatrixArray);
		GLU.gluProject(x, y, z, viewMatrixArray, 0, projectionMatrixArray, 0, mViewPort, 0, screenProjection, 0);
		return screenProjection;
	}
	
	private float getScaleFactorBySiDiameterValue(float value, boolean limit){
		//we calculate the scaleFactor for the !!!OUTER!!! cylinder
		float scaleFactor = (value - SI_VALUE_MIN_DIAMETER) / (SI_VALUE_MAX_DIAMETER-SI_VALUE_MIN_DIAMETER) * (SCALE_MODEL_MAX-SCALE_MODEL_MIN) + SCALE_MODEL_MIN;
		if (limit) return Math.min(Math.max(scaleFactor, SCALE_MODEL_MIN),SCALE_MODEL_MAX);
		else return scaleFactor;
	}
	
	private float getScaleFactorBySiSpeedValue(float value, boolean limit){
		//we calculate the scaleFactor for the !!!INNER!!! cylinder, relative to the outer cylinder's scale
		float scaleFactor = (value - SI_VALUE_MIN_SPEED) / (SI_VALUE_MAX_SPEED-SI_VALUE_MIN_SPEED) * ((float) (mCylinderOutside.getScaleX() + 0.90f) - (float) (mCylinderOutside.getScaleX()/2.158)) + (float) (mCylinderOutside.getScaleX()/2.158);
		if (limit) return Math.min(Math.max(scaleFactor, (float) (mCylinderOutside.getScaleX()/2.158)),(float) (mCylinderOutside.getScaleX() + 0.90f));
		else return scaleFactor;
	}
	/**
	 * Inverse of the speed-to-scale map, using the same bounds from the current outer scale. With
	 * limit set, only the lower bound 0.8 is enforced, so scales past outer + 0.90 give speeds
	 * above 9.
	 */
	private float getSiSpeedValueByScaleFactor(float value, boolean limit){
		//we calculate the SI speed value from the scaleFactor of the !!!INNER!!! cylinder
		float siValue = (value - (float) (mCylinderOutside.getScaleX()/2.158)) / ((float) (mCylinderOutside.getScaleX() + 0.90f) - (float) (mCylinderOutside.getScaleX()/2.158)) * (SI_VALUE_MAX_SPEED-SI_VALUE_MIN_SPEED) + SI_VALUE_MIN_SPEED;
		if (limit) return Math.max(siValue, SI_VALUE_MIN_SPEED);
		else return siValue;
	}
	private float getInnerCylinderXPosBySiSpeedValue (float value, boolean limit) {
		// Moves the inner cylinder right as the speed grows: 0.8 m/s gives about -0.0998, 9 m/s
		// gives 0.25, and 4.9 m/s gives about 0.075.
		float xPosition = (value - SI_VALUE_MIN_SPEED)/(SI_VALUE_MAX_SPEED-SI_VALUE_MIN_SPEED) * (SCALE_MODEL_XPOS_MAX-SCALE_MODEL_XPOS_MIN) + SCALE_MODEL_XPOS_MIN;
		//we calculate the xPosition for the !!!INNER!!! cylinder
		if (limit) return Math.min(Math.max(xPosition, SCALE_MODEL_XPOS_MIN), SCALE_MODEL_XPOS_MAX);
		else return xPosition;
	}
	
	/**
	 * Inverse of the diameter-to-scale map: a scale of 0.775 gives about 0.08 m. Callers pass
	 * limit false to report values outside the range unclamped.
	 */
	public float getSiValueByScaleFactor (float value, boolean limit) {
		//we calculate the SI diameter value from the scaleFactor of the !!!OUTER!!! cylinder
		float siValue = (value-SCALE_MODEL_MIN)/(SCALE_MODEL_MAX - SCALE_MODEL_MIN) * (SI_VALUE_MAX_DIAMETER-SI_VALUE_MIN_DIAMETER) + SI_VALUE_MIN_DIAMETER;
		if (limit) return Math.min(Math.max(siValue, SI_VALUE_MIN_DIAMETER),SI_VALUE_MAX_DIAMETER);
		else return siValue;
	}
	
	private float getScaleFactorForArrowHead (float value) {
		float scaleFactor = (value * -0.5f + 0.001f) / 3.998f + 1.5f;
		return Math.min(Math.max(scaleFactor, SCALE_ARROW_HEAD_MIN),SCALE_ARROW_HEAD_MAX);
	}
	
	private float getScaleFactorForArrowShaft (float value) {
		// The shaft gets thinner as the diameter grows: 0.0025 m gives 2.5 and 0.08 m gives about
		// 2.446. The result is clamped to [0.2, 2.5].
		float scaleFactor = (value * -2.8f + 0.007f) / 3.998f + 2.5f;
		return Math.min(Math.max(scaleFactor, SCALE_ARROW_SHAFT_MIN),SCALE_ARROW_SHAFT_MAX);
	}
	
	private float getScaleFactorForArrowTouchArea (float value) {
		return value * 1.5f;
	}
	
	/**
	 * Sets the outer and inner cylinders' y scale and the outer x scale from a clamped diameter.
	 * It then rebuilds the speed-driven parts through setModelSpeed using the stored speed.
	 * moveModelInside is passed on and decides whether label positions are reported. It does
	 * nothing before initScene has loaded the inner cylinder.
	 */
	public void setModelDiameter (float diameter, boolean moveModelInside, boolean changeSpeed) {
		if (mCylinderInside == null) // return if not initialized already
			return;
		
		float siValue = Math.min(Math.max(diameter, SI_VALUE_MIN_DIAMETER),SI_VALUE_MAX_DIAMETER);
		float scaleFactor;
		
		// Only this branch also sets the inner x scale and the touch area. In both branches,
		// setModelSpeed then overwrites the inner x scale from the stored speed.
		if (changeSpeed){
			scaleFactor = getScaleFactorBySiDiameterValue(siValue, true);			
			mCylinderInside.setX(0);
			//scale also inner cylinder
			mCylinderOutside.setScaleX(scaleFactor);
			mCylinderInside.setScaleX(scaleFactor);
			mCylinderOutside.setScaleY(scaleFactor);
			mCylinderInside.setScaleY(scaleFactor);
			
			//set y scale for touch area
			mArrowTouchArea.setScaleY(mCylinderOutside.getScaleY());
			// The touch plane stays twice as wide as it is tall, and its x position is half its x
			// scale.
			mArrowTouchArea.setScaleX(2 * (float) mArrowTouchArea.getScaleY()); // scaleX should be double of scaleY
			mArrowTouchArea.setX((float) mArrowTouchArea.getScaleX() / 2.f);
			
			// updates the position of speed labels
			setModelSpeed((float) DataStore.getInstance().getSpeedDataContainer().getNormalizedValue(), moveModelInside);
		} else { // changeSpeed == false
			scaleFactor = getScaleFactorBySiDiameterValue(siValue, true);
			mCylinderInside.setX(0);
			//scale also inner cylinder
			mCylinderOutside.setScaleX(scaleFactor);
			mCylinderOutside.setScaleY(scaleFactor);
			mCylinderInside.setScaleY(scaleFactor);
			
			setModelSpeed((float) DataStore.getInstance().getSpeedDataContainer().getNormalizedValue(), moveModelInside);
		}	
	}
	

	
	/**
	 * Rescales the inner cylinder and places the labels according to the speed value
	 * @param speed: represents the speed in SI
	 * @param moveModelInside: determines if the new label positions are reported to the model listener
	 */
	public void setModelSpeed (float speed, boolean moveModelInside) {
		
		if (mCylinderInside == null) // return if not initialized already
			return;
		
		//////////////////////// UPDATE INNER CYLINDER //////////////////////
			//we calculate the scaleFactor for the !!!INNER!!! cylinder
			float scaleFactorForSpeed = getScaleFactorBySiSpeedValue(speed, true);
			float xPosition = getInnerCylinderXPosBySiSpeedValue(speed, true);
			mCylinderInside.setX(xPosition);
			mCylinderInside.setScaleX(scaleFactorForSpeed);
			
			//Update arrowshaft and head
			float siDiameterValue = getSiValueByScaleFactor((float) mCylinderOutside.getScaleX(), false);			
			mArrowShaft.setScaleY(getScaleFactorForArrowShaft(siDiameterValue));
			mArrowShaft.setX(0);
			
			// The shaft is a bit shorter than the inner cylinder, and the head sits at inner scale
			// / 1.2. At an inner scale of 1.2, the shaft x scale is about 0.923 and the head is at
			// x = 1.0.
			mArrowShaft.setScaleX(scaleFactorForSpeed/1.3000001f);
			mArrowHead.setX(scaleFactorForSpeed / SCALE_FACTOR_ARROW_LENGTH);
			
			// All three label positions are reported with FlowEvent.END, as a finished update
			// rather than part of a drag.
			if (moveModelInside && (mModelListener != null)){
				PointF arrowHeadLocationOnScreen = getWindowProjectionForObject (mArrowHead);
				// The speed label sits 16 density-independent pixels to the left of the projected
				// arrow head.
				PointF speedLabelPosition = new PointF(arrowHeadLocationOnScreen.x - Math.round(16 * (Logic.getInstance().getCurrentActivity().getResources().getDisplayMetrics().densityDpi / 160f)), arrowHeadLocationOnScreen.y);
				double[] volumeLabelPosition = getWindowProjectionForCoordinates (mCylinderInside.getX()+mCylinderInside.getScaleX()/12, mCylinderInside.getY(), mCylinderInside.getZ());
				double[] diameterLabelPosition = getWindowProjectionForCoordinates (mCylinderOutside.getX() - mCylinderOutside.getScaleX(), mCylinderOutside.getY(), mCylinderOutside.getZ());
				
				PointF speedLabelPointF = new PointF(speedLabelPosition.x, speedLabelPosition.y);
				LabelPositionsContainer speedLabelPositionsContainer = new LabelPositionsContainer (null, speedLabelPointF, ModelListener.FlowEvent.END);
				mModelListener.modelDidChangeSpeedLabelPositions (speedLabelPositionsContainer);
				
				LabelPositionsContainer diameterLabelPositionsContainer = new LabelPositionsContainer (null, new PointF((float) diameterLabelPosition[0],(float) diameterLabelPosition[1]), ModelListener.FlowEvent.END);
				mModelListener.modelDidChangeDiameterLabelPositions (diameterLabelPositionsContainer);
				
				LabelPositionsContainer volumeLabelPositionsContainer = new LabelPositionsContainer (null, new PointF((float) volumeLabelPosition[0],(float) volumeLabelPosition[1]), ModelListener.FlowEvent.END);
				mModelListener.modelDidChangeVolumeLabelPositions (volumeLabelPositionsContainer);
			}
			
			//set y scale for touch area
			mArrowTouchArea.setScaleY(mCylinderOutside.getScaleY());
			mArrowTouchArea.setScaleX(2 * (float) mArrowTouchArea.getScaleY()); // scaleX should be double of scaleY
			mArrowTouchArea.setX((float) mArrowTouchArea.getScaleX() / 2.f);
	}
	
	/*
	 * This method scales the inner cylinder, arrow and arrowhead in both direction by moving the arrow position.
	 */
	public void stretchInnerCylinder (float scaleFactor) {
		
		// Acts only while the touch area is the selected object. The delta is scaled by 0.001: a
		// delta of 100 moves the inner cylinder by 0.025, the touch plane by 0.05, and grows the
		// inner x scale by 0.1.
		if (!mOpenGlIsStarting && mSelectedObject == mArrowTouchArea) {
			scaleFactor = scaleFactor * SCALE_MOVE_FACTOR;
			float actualX = (float)(mCylinderInside.getX() + (scaleFactor / 4));
			float actualXTouchArea = (float)(mArrowTouchArea.getX() + scaleFactor / 2);
			float scale = (float)(mCylinderInside.getScaleX() + scaleFactor);
			
			Log.d(TAG, Float.toString(scale));
			
			// The drag applies only while the inner cylinder stays at or right of -0.11, its scale
			// stays at most outer + 0.90, and the stored speed is below 9 m/s.
			if((actualX >= -0.11f && scale <= mCylinderOutside.getScaleX()+0.90f) && (mModelListener != null) && DataStore.getInstance().getSpeedDataContainer().getNormalizedValue() < SI_VALUE_MAX_SPEED){
					//report the new speed
					mModelListener.modelDidChangeSpeed(getSiSpeedValueByScaleFactor(scale,true), ModelListener.FlowEvent.START);
					
					// When locked, the inner cylinder is not moved directly. The whole model is
					// rebuilt from the stored diameter and speed instead, and isLocked being true
					// makes changeSpeed false.
					if (!Logic.getInstance().isLocked()) {
						mCylinderInside.setX(actualX);
						mCylinderInside.setScaleX(scale);
					} else {
						setModelDiameter((float) DataStore.getInstance().getDiameterDataContainer().getNormalizedValue(), false, !Logic.getInstance().isLocked());
					}
				
					// The arrow follows the inner cylinder's new x scale, using the same ratios as
					// setModelSpeed.
					float actualScaleXArrowShaft = (float) (mCylinderInside.getScaleX()/1.3000001f);
					float actualXArrowhead = (float) (mCylinderInside.getScaleX()/SCALE_FACTOR_ARROW_LENGTH);
					
					mArrowShaft.setX(0);
					mArrowShaft.setScaleX(actualScaleXArrowShaft);
					mArrowHead.setX(actualXArrowhead);
					mArrowTouchArea.setX(actualXTouchArea);
					
					PointF arrowHeadLocationOnScreen = getWindowProjectionForObject (mArrowHead);
					PointF speedLabelPosition = new PointF(arrowHeadLocationOnScreen.x - Math.round(16 * (Logic.getInstance().getCurrentActivity().getResources().getDisplayMetrics().densityDpi / 160f)), arrowHeadLocationOnScreen.y);
					double[] volumeLabelPosition = getWindowProjectionForCoordinates (mCylinderInside.getX()+mCylinderInside.getScaleX()/12, mCylinderInside.getY(), mCylinderInside.getZ());
					double[] diameterLabelPosition = getWindowProjectionForCoordinates (mCylinderOutside.getX() - mCylinderOutside.getScaleX(), mCylinderOutside.getY(), mCylinderOutside.getZ());
					
					PointF speedLabelPointF = new PointF(speedLabelPosition.x, speedLabelPosition.y);
					// The speed label is reported as START because it is moving with the drag. The
					// volume label is reported as END.
					LabelPositionsContainer speedLabelPositionsContainer = new LabelPositionsContainer (null, speedLabelPointF, ModelListener.FlowEvent.START);
					mModelListener.modelDidChangeSpeedLabelPositions (speedLabelPositionsContainer);
					
					LabelPositionsContainer volumeLabelPositionsContainer = new LabelPositionsContainer (null, new PointF((float) volumeLabelPosition[0],(float) volumeLabelPosition[1]), ModelListener.FlowEvent.END);
					mModelListener.modelDidChangeVolumeLabelPositions (volumeLabelPositionsContainer);
			
			} else if ((actualX >= -0.11f) && (mModelListener != null)) {
				// Outside the allowed range, the model stays as it is, but a speed of stored value
				// + 1.5 × delta is still reported. For example, 9 m/s with a delta of 100 reports
				// 9.15.
				mModelListener.modelDidChangeSpeed((float) DataStore.getInstance().getSpeedDataContainer().getNormalizedValue() + scaleFactor * 1.5f, ModelListener.FlowEvent.START);
			}
			
		}
	}
	
	/*
	 * This method scales the outer and inner cylinder diameter and repositions the arrow and the labels.
	 */
	public void stretchOuterCylinder (float scaleFactor) {
		// Unlike the inner stretch, this does not check the selected object. Both cylinders' x and
		// y scales grow by the same 0.001-scaled delta.
		if (!mOpenGlIsStarting)  {
			scaleFactor = scaleFactor * SCALE_MOVE_FACTOR;
			float actualXScale = (float) (mCylinderOutside.getScaleX() + scaleFactor);
			float actualYScale = (float) (mCylinderOutside.getScaleY() + scaleFactor);
			float actualXInnerCylinder = (float) (mCylinderInside.getScaleX() + scaleFactor);
			float actualYInnerCylinder = (float) (mCylinderInside.getScaleY() + scaleFactor);
			
			// The outer x scale must stay within [0.7, 1.47], and the stored diameter must not
			// exceed 0.8 m.
			if (actualXScale >= SCALE_MODEL_MIN && actualXScale <= SCALE_MODEL_MAX && mModelListener != null && (float) DataStore.getInstance().getDiameterDataContainer().getNormalizedValue() <= SI_VALUE_MAX_DIAMETER){
				//scale outer cylinder
				mCylinderOutside.setScaleX(actualXScale);
				mCylinderOutside.setScaleY(actualYScale);
				
				//scale inner cylinder relative to the outer cylinder
				mCylinderInside.setScaleX(actualXInnerCylinder);
				mCylinderInside.setScaleY(actualYInnerCylinder);
			}
			if (actualXScale >= SCALE_MODEL_MIN && actualXScale <= SCALE_MODEL_MAX && (float) DataStore.getInstance().getDiameterDataContainer().getNormalizedValue() <= SI_VALUE_MAX_DIAMETER){
				
				//report the new diameter
				mModelListener.modelDidChangeDiameter(getSiValueByScaleFactor(actualXScale, false), ModelListener.FlowEvent.START);

				// This re-derives the inner cylinder's length and x, and the arrow's thickness, length
				// and head, from the stored speed against the new outer scale, without reporting
				// labels.
				setModelSpeed((float) DataStore.getInstance().getSpeedDataContainer().getNormalizedValue(), false);
				
				// Projection runs after setModelSpeed so the labels match the rebuilt arrow. Only
				// the diameter label is marked START.
				PointF arrowHeadLocationOnScreen = getWindowProjectionForObject (mArrowHead);
				PointF speedLabelPosition = new PointF(arrowHeadLocationOnScreen.x - Math.round(16 * (Logic.getInstance().getCurrentActivity().getResources().getDisplayMetrics().densityDpi / 160f)), arrowHeadLocationOnScreen.y);
				double[] volumeLabelPosition = getWindowProjectionForCoordinates (mCylinderInside.getX()+mCylinderInside.getScaleX()/12, mCylinderInside.getY(), mCylinderInside.getZ());
				double[] diameterLabelPosition = getWindowProjectionForCoordinates (mCylinderOutside.getX() - mCylinderOutside.getScaleX(), mCylinderOutside.getY(), mCylinderOutside.getZ());
				
				PointF speedLabelPointF = new PointF(speedLabelPosition.x, speedLabelPosition.y);
				LabelPositionsContainer speedLabelPositionsContainer = new LabelPositionsContainer (null, speedLabelPointF, ModelListener.FlowEvent.END);
				mModelListener.modelDidChangeSpeedLabelPositions (speedLabelPositionsContainer);
				
				LabelPositionsContainer diameterLabelPositionsContainer = new LabelPositionsContainer (null, new PointF((float) diameterLabelPosition[0],(float) diameterLabelPosition[1]), ModelListener.FlowEvent.START);
				mModelListener.modelDidChangeDiameterLabelPositions (diameterLabelPositionsContainer);
				
				LabelPositionsContainer volumeLabelPositionsContainer = new LabelPositionsContainer (null, new PointF((float) volumeLabelPosition[0],(float) volumeLabelPosition[1]), ModelListener.FlowEvent.END);
				mModelListener.modelDidChangeVolumeLabelPositions (volumeLabelPositionsContainer);
			
			} else if (mModelListener != null) {
				// When the scale would leave its range, the model is not changed, but a diameter
				// of stored value + 1.5 × delta is still reported.
				mModelListener.modelDidChangeDiameter((float) DataStore.getInstance().getDiameterDataContainer().getNormalizedValue() + scaleFactor * 1.5f, ModelListener.FlowEvent.START);
			}
			
		}
	}
	
	/**
	 * Snaps the stored diameter to the nearest entry of the mm or inch step list, applies it to
	 * the model with label updates, and reports it as END. It requires a model listener, which it
	 * calls without a null check.
	 */
	public void moveToNextDiameter() {
		float diameter = (float)DataStore.getInstance().getDiameterDataContainer().getNormalizedValue(); // Diameter as SI-Value
		
		List<Integer> diameterSteps;
		float chosenStep,lowerBound,upperBound;
		int count = 0;
		float factor = 1000;
		
		// Units at positions 5 to 8 of the unit list are compared by reference. They select the
		// inch steps, and 39.37 converts metres to inches. All other units use mm steps and a
		// factor of 1000.
		if (DataStore.getInstance().getDiameterDataContainer().getSelectedUnit() == DataStore.getInstance().getDiameterDataContainer().getUnitList().get(5) 
				|| DataStore.getInstance().getDiameterDataContainer().getSelectedUnit() == DataStore.getInstance().getDiameterDataContainer().getUnitList().get(6) 
				|| DataStore.getInstance().getDiameterDataContainer().getSelectedUnit() == DataStore.getInstance().getDiameterDataContainer().getUnitList().get(7)
				|| DataStore.getInstance().getDiameterDataContainer().getSelectedUnit() == DataStore.getInstance().getDiameterDataContainer().getUnitList().get(8) ) {
			
			// if inch is selected - convert the SI-Diameter back to inches by multiply with factor
			diameterSteps = DataStore.getInstance().getSteps().getinch();
			factor = 39.37f;
			
		} else {
			
			// otherwise convert the SI-Diameter back to millimeter by multiply with factor
			diameterSteps = DataStore.getInstance().getSteps().getmm();
		}
		
		// The step list must not be empty. A diameter at or below the first step snaps to the
		// first step.
		chosenStep = diameterSteps.get(0);
		
		// find the first step that is not smaller than the diameter, or the last step
		while( (diameter*factor) > chosenStep){
			count++;
			
			// When the diameter exceeds every step, the last step is kept and the loop stops.
			if (count >= diameterSteps.size()){
				count = diameterSteps.size() - 1;
				chosenStep = diameterSteps.get(count);
				break;
			}
			
			chosenStep = diameterSteps.get(count);
		}
		
		// The value is compared to the midpoint between the previous step and the chosen one, and
		// a tie goes to the lower step. With steps 10, 15, 20 and 0.018 m (18 mm), the search
		// stops at 20. Half the gap is 2.5, which is less than 18 − 15 = 3, so 20 is kept.
		if( chosenStep > diameterSteps.get(0)){
			lowerBound = diameterSteps.get(count - 1);
			upperBound = chosenStep;
			
			float distUpper = (upperBound - lowerBound)/2;
			float distLower = (diameter*factor) - lowerBound;
			
			if(distUpper < distLower){
				chosenStep = diameterSteps.get(count);
			} else {
				chosenStep = diameterSteps.get(count - 1);
			}
		}
		
		// Converts the chosen step back to metres: 20 mm gives 0.020. The inner cylinder is
		// rescaled only when not locked.
		float tempDia = chosenStep / factor;
		setModelDiameter(tempDia, true,!Logic.getInstance().isLocked());
		mModelListener.modelDidChangeDiameter(tempDia, ModelListener.FlowEvent.END);
	}
}
