package kd.isc.iscb.util.misc.mem;

/**
 * Marks objects whose size is left out of memory estimates.
 */
public interface ObjectSizeIgnored {

}
