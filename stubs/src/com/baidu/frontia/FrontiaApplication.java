// Stand-in for the push SDK's FrontiaApplication (com.baidu.frontia, not served by any registry):
// the application base class ContextUtil extends; a plain android.app.Application.
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
