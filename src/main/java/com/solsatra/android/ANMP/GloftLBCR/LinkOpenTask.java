/*
 * Runnable that asks the dialog host's owner to resolve a link, keeps the raw link when that
 * yields null, and opens it.
 */
package com.solsatra.android.ANMP.GloftLBCR;

final class LinkOpenTask implements Runnable
{
	private DialogHost videoHost;
	private String url;

	LinkOpenTask(DialogHost dialog, String url)
	{
		this.videoHost = dialog;
		this.url = url;
	}

	public final void run()
	{
		String resolved;
		if ((resolved = this.videoHost.owner.resolveLink(this.url)) == null)
		{
			resolved = this.url;
		}
		// All "link:" occurrences are stripped, so "link:abc" opens as "abc".
		this.videoHost.owner.openLink(resolved.replace("link:", ""));
	}
}
