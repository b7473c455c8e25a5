// Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3.api), an ad service with no ads to serve:
// makes the loader, settings, container, request and companion slots. The loader answers every request,
// on the main looper, with an AdErrorEvent (empty response) to its error listeners.
package com.google.ads.interactivemedia.v3.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ImaSdkFactory {

	private static final ImaSdkFactory instance = new ImaSdkFactory();

	private ImaSdkFactory() {
	}

	public static ImaSdkFactory getInstance() {
		return instance;
	}

	public AdsLoader createAdsLoader(Context context, ImaSdkSettings settings) {
		return new EmptyAdsLoader();
	}

	public ImaSdkSettings createImaSdkSettings() {
		return new ImaSdkSettings();
	}

	public AdsRequest createAdsRequest() {
		return new Request();
	}

	// No ad is ever served, so the container and the companion slots are never drawn into.
	public AdDisplayContainer createAdDisplayContainer() {
		return new AdDisplayContainer() {
			public void setPlayer(VideoAdPlayer player) {
			}

			public void setAdContainer(ViewGroup container) {
			}

			public void setCompanionSlots(Collection<CompanionAdSlot> slots) {
			}
		};
	}

	public CompanionAdSlot createCompanionAdSlot() {
		return new CompanionAdSlot() {
			public void setContainer(ViewGroup container) {
			}

			public void setSize(int width, int height) {
			}
		};
	}

	private static class Request implements AdsRequest {
		private String adTagUrl;

		public void setAdTagUrl(String url) {
			adTagUrl = url;
		}

		public void setAdDisplayContainer(AdDisplayContainer container) {
		}
	}

	private static class EmptyAdsLoader implements AdsLoader {
		private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<AdErrorEvent.AdErrorListener>();
		private final Handler handler = new Handler(Looper.getMainLooper());

		public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
			errorListeners.add(listener);
		}

		// Nothing ever loads, so loaded listeners are never called and need not be kept.
		public void addAdsLoadedListener(AdsLoadedListener listener) {
		}

		public void requestAds(AdsRequest request) {
			final AdError error = new AdError(AdError.AdErrorCode.VAST_EMPTY_RESPONSE,
					"No ads to serve for " + ((Request) request).adTagUrl);
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (AdErrorEvent.AdErrorListener listener : errorListeners) {
						listener.onAdError(new AdErrorEvent() {
							public AdError getError() {
								return error;
							}
						});
					}
				}
			});
		}
	}
}
