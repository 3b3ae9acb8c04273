// Stand-in for Baidu Frontia's FrontiaApplication: a plain Application (the push sign-in service is not rebuilt).
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
