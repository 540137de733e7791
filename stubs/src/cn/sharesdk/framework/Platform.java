// Stand-in for the share SDK's Platform (cn.sharesdk, not served by any registry):
// the share service a share went to, as handed to PlatformActionListener; the stand-in has one
// service, which the caller names by its simple class name ("Platform").
package cn.sharesdk.framework;

/**
 * Empty here, whereas ShareSDK's Platform gives getName() and more.
 */
public class Platform {
}
