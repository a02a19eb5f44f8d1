/*
 * Stand-in for the BlurView library's API 31 blur algorithm; it draws no blur.
 */
package eightbitlab.com.blurview;

public class RenderEffectBlur implements BlurAlgorithm {
}
