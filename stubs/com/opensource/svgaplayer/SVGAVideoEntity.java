/* Stand-in for the SVGA player (a renderer): an animation that SVGAParser has read. The stand-in
 * decodes none of its drawing, so every animation has the same length: 20 frames at 20 a second. */
package com.opensource.svgaplayer;

public class SVGAVideoEntity {
    final int frames = 20;
    final int fps = 20;
}
