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
		// Uses the raw url when the lookup gives null; replace removes every "link:", not only a
		// leading one.
		if ((resolved = AdServerVideos.access$3800(this.videoHost.owner, this.url)) == null)
		{
			resolved = this.url;
		}
		AdServerVideos.access$3400(this.videoHost.owner, resolved.replace("link:", ""));
	}
}
