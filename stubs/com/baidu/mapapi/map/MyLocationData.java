// Stand-in for the Baidu map SDK's MyLocationData: the position, accuracy and direction shown by the my-location layer.
package com.baidu.mapapi.map;

public final class MyLocationData {
	final double latitude;
	final double longitude;
	final float accuracy;
	final float direction;

	private MyLocationData(Builder b) {
		this.latitude = b.latitude;
		this.longitude = b.longitude;
		this.accuracy = b.accuracy;
		this.direction = b.direction;
	}

	/**
	 * Only position, accuracy and direction are kept; the SDK's builder also takes speed and
	 * satellite count.
	 */
	public static class Builder {
		private double latitude;
		private double longitude;
		private float accuracy;
		private float direction;

		public Builder latitude(double latitude) {
			this.latitude = latitude;
			return this;
		}

		public Builder longitude(double longitude) {
			this.longitude = longitude;
			return this;
		}

		public Builder accuracy(float accuracy) {
			this.accuracy = accuracy;
			return this;
		}

		public Builder direction(float direction) {
			this.direction = direction;
			return this;
		}

		public MyLocationData build() {
			return new MyLocationData(this);
		}
	}
}
