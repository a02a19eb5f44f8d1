/*
 * Stand-in for the BlurView library, which no registry here serves: the type of a blur
 * implementation that BlurView.setupWith takes. A renderer is not rebuilt here, so it blurs
 * nothing.
 */
package eightbitlab.com.blurview;

public interface BlurAlgorithm {
}
