package kd.isc.iscb.util.err;

/**
 * An error bundle: an interface whose constants are error entries (E, C or X). An entry's code is
 * the bundle's simple name and the constant's name, such as "CommonError.LOCK_TIMEOUT".
 */
public interface ResourceBundle {

}
