/*
 * Abstract base for report plugins that adds nothing to ReportPlugin.
 */
package com.ey.sdk.base.plugins.report;

import com.ey.sdk.base.ad.manager.ReportPlugin;

public abstract class IBReport implements ReportPlugin {
}
