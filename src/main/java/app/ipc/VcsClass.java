package app.ipc;

/**
 * One entry of getVcsClasses; its addresses are left empty there.
 */
public final class VcsClass extends com.bumptech.glide.e_2 {
   public Address source;

   public Address target;
}
