/*
 * Stores the chosen frame's index in one static field shared between screens, starting at 0.
 */
package raldano.makeupart;

/** The frames' shared choice: FramesActivity1 applies the frame at this index once its layout is measured. */
public class Frames {
    public static int selectedFrame = 0;
}
