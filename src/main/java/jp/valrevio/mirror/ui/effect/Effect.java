/*
 * Maps each mirror effect button in the layout to a GPU image filter. Each constant stores a view
 * resource id. resIdOf turns a clicked view's id back into a constant, and getFilter builds the
 * filter for that constant. Most effects chain contrast, brightness, saturation and sometimes
 * channel tint and vignette filters in a GPUImageFilterGroup. SEPIA and GRAYSCALE use one library
 * filter each, and DEFAULT uses a plain pass-through GPUImageFilter.
 */
package jp.valrevio.mirror.ui.effect;

import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;
import jp.valrevio.mirror.R;

/**
 * Mirror Effect Enum
 */
public enum Effect {
	DEFAULT(R.id.effect_default),
	// Free
    OFFICE(R.id.effect_office),
    HOME(R.id.effect_home),
    BAR(R.id.effect_bar),
    SUNNY(R.id.effect_sunny),
    CLOUDY(R.id.effect_cloudy),
    RAINY(R.id.effect_rainy),
    SUNSET(R.id.effect_sunset),
    NIGHT(R.id.effect_night),
    SUMMER(R.id.effect_summer),
    WINTER(R.id.effect_winter),
    AQUARIUM(R.id.effect_aquarium),
    SEPIA(R.id.effect_sepia),
	GRAYSCALE(R.id.effect_grayscale),
	CAFE(R.id.effect_cafe),
	BEAUTY(R.id.effect_beauty),
	STYLISH(R.id.effect_stylish)
    ;

    /**
     * Does a linear scan in declaration order, so if two constants shared an id the earlier one
     * would win; any id that matches no constant, including a view with no id, yields DEFAULT
     * rather than null.
     */
    public static Effect resIdOf(int resId){
        for(Effect e : values()){
            if(e.resId == resId){
                return e;
            }
        }
        return DEFAULT;
    }


    /**
     * Button id in the effect layout that selects this constant; it is set once by the constructor
     * and used both to wire click listeners and to look the constant up again.
     */
    private int resId;

    private Effect(int resId){
        this.resId = resId;
    }

    public int getResId(){
        return this.resId;
    }

    /**
     * Builds a new filter object on every call and keeps no cache, so each selection gets its own
     * instance. A GPUImageFilterGroup applies its filters in the order they are added, so
     * reordering the addFilter calls changes the result even when the values stay the same.
     */
    public GPUImageFilter getFilter() {
        switch( this ) {
            // エフェクト無し
            case DEFAULT:
                return new GPUImageFilter();

            // Contrast is applied first, then brightness is added on top of the contrasted image,
            // then saturation, then the per-channel tint; in this library a contrast or saturation
            // of 1.0 and a brightness of 0.0 leave the image unchanged.
            case OFFICE: {
                GPUImageFilterGroup group = new GPUImageFilterGroup();
                group.addFilter(new GPUImageContrastFilter(1.385f));
                group.addFilter(new GPUImageBrightnessFilter(0.143f));
                group.addFilter(new GPUImageSaturationFilter(1.197f));
                // The RGB filter multiplies each channel by its factor. Here red and green drop to
                // 0.8 while blue keeps 0.914, which shifts the image toward blue.
                group.addFilter(new GPUImageRGBFilter(0.8f, 0.8f, 0.914f));
                return group;
            }

            case HOME: {
                GPUImageFilterGroup group = new GPUImageFilterGroup();
                group.addFilter(new GPUImageContrastFilter(1.541f));
                group.addFilter(new GPUImageBrightnessFilter(0.066f));
                group.addFilter(new GPUImageSaturationFilter(1.172f));
                group.addFilter(new GPUImageRGBFilter(0.93f, 0.8f, 0.8f));
                return group;
            }

            case BAR: {
                GPUImageFilterGroup group = new GPUImageFilterGroup();
                group.addFilter(new GPUImageContrastFilter(1.18f));
                group.addFilter(new GPUImageBrightnessFilter(-0.217f));
                group.addFilter(new GPUImageSaturationFilter(1.2f));
                group.addFilter(new GPUImageRGBFilter(1.0f, 0.8f, 0.7f));
                // Vignette arguments are centre, colour, start and end. The centre is the middle
                // of the frame, the colour is black, and darkening runs from 0.331 to 0.805 of the
                // distance outward.
                group.addFilter(new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[]{0.0f, 0.0f, 0.0f}, 0.331f, 0.805f ));
                return group;
            }

            case SUNNY: {
                GPUImageFilterGroup group = new GPUImageFilterGroup();
                group.addFilter(new GPUImageContrastFilter(1.902f));
                group.addFilter(new GPUImageBrightnessFilter(0.201f));
                group.addFilter(new GPUImageSaturationFilter(1.5f));
                return group;
            }

            case CLOUDY: {
                GPUImageFilterGroup group = new GPUImageFilterGroup();
                group.addFilter(new GPUImageContrastFilter(1.582f));
                group.addFilter(new GPUImageBrightnessFilter(0.06f));
                group.addFilter(new GPUImageSaturationFilter(0.967f));
                return group;
            }

            case RAINY: {
                GPUImageFilterGroup group = new GPUImageFilterGroup();
                group.addFilter(new GPUImageContrastFilter(1.2f));
                group.addFilter(new GPUImageBrightnessFilter(-0.060f));
                group.addFilter(new GPUImageSaturationFilter(0.800f));
                return group;
            }

            // Unlike most group effects, this one has no saturation step; the warm tint comes only
            // from the RGB multipliers, with green scaled to 0.701 and blue to 0.496.
            case SUNSET: {
                GPUImageFilterGroup group = new GPUImageFilterGroup();
                group.addFilter(new GPUImageContrastFilter(1.369f));
                group.addFilter(new GPUImageBrightnessFilter(0.098f));
                group.addFilter(new GPUImageRGBFilter(1.0f, 0.701f, 0.496f));
                return group;
            }

            case NIGHT: {
                GPUImageFilterGroup group = new GPUImageFilterGroup();
                group.addFilter(new GPUImageContrastFilter(0.836f));
                group.addFilter(new GPUImageBrightnessFilter(-0.156f));
                group.addFilter(new GPUImageSaturationFilter(0.861f));
                // A vignette start of 0 makes the darkening begin at the centre and build up to
                // full strength at 0.826.
                group.addFilter(new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[]{0.0f, 0.0f, 0.0f}, 0f, 0.826f ));
                return group;
            }

            // Uses the same contrast, brightness and saturation values as SUNNY, so both effects
            // render identically.
            case SUMMER: {
                GPUImageFilterGroup group = new GPUImageFilterGroup();
                group.addFilter(new GPUImageContrastFilter(1.902f));
                group.addFilter(new GPUImageBrightnessFilter(0.201f));
                group.addFilter(new GPUImageSaturationFilter(1.5f));
                return group;
            }

            // Uses the same values as CLOUDY, since 0.060f equals 0.06f, so both effects render
            // identically.
            case WINTER: {
                GPUImageFilterGroup group = new GPUImageFilterGroup();
                group.addFilter(new GPUImageContrastFilter(1.582f));
                group.addFilter(new GPUImageBrightnessFilter(0.060f));
                group.addFilter(new GPUImageSaturationFilter(0.967f));
                return group;
            }

			case BEAUTY: {
				GPUImageFilterGroup group = new GPUImageFilterGroup();
				group.addFilter(new GPUImageContrastFilter(1.156f));
				group.addFilter(new GPUImageBrightnessFilter(0.279f));
				group.addFilter(new GPUImageSaturationFilter(1.643f));
				return group;
			}

			case STYLISH: {
				GPUImageFilterGroup group = new GPUImageFilterGroup();
				group.addFilter(new GPUImageContrastFilter(1.287f));
				group.addFilter(new GPUImageBrightnessFilter(0.221f));
				group.addFilter(new GPUImageSaturationFilter(1.143f));
				group.addFilter(new GPUImageRGBFilter(0.865f, 1.0f, 0.900f));
				// An end of 1.00 spreads the vignette over the widest range of any effect here, so
				// the edges darken more gradually.
				group.addFilter(new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[]{0.0f, 0.0f, 0.0f}, 0.300f, 1.00f ));
				return group;
			}

            case AQUARIUM: {
                GPUImageFilterGroup group = new GPUImageFilterGroup();
                group.addFilter(new GPUImageContrastFilter(1.410f));
                group.addFilter(new GPUImageBrightnessFilter(-0.02f));
                group.addFilter(new GPUImageSaturationFilter(0.959f));
                group.addFilter(new GPUImageRGBFilter(0.583f, 0.762f, 1.000f));
                group.addFilter(new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[]{0.0f, 0.0f, 0.0f}, 0.209f, 0.766f ));
                return group;
            }

            // Uses the library's single sepia filter with its default settings instead of a group.
            case SEPIA:
                return new GPUImageSepiaFilter();

            case GRAYSCALE:
                return new GPUImageGrayscaleFilter();

			case CAFE: {
				GPUImageFilterGroup group = new GPUImageFilterGroup();
				group.addFilter(new GPUImageContrastFilter(1.361f));
				group.addFilter(new GPUImageBrightnessFilter(0f));
				group.addFilter(new GPUImageSaturationFilter(1.200f));
				group.addFilter(new GPUImageRGBFilter(0.947f, 0.795f, 0.697f));
				group.addFilter(new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[]{0f, 0f, 0f}, 0.300f, 0.889f));
				return group;
			}

            // Every constant has its own case, but Java still needs a return on every path through
            // the switch; this branch falls back to the pass-through filter.
            default:
                return new GPUImageFilter();
        }
    }
}
