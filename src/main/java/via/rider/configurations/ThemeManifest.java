/*
 * Models a theme manifest parsed by Jackson: a version string, lists of named colors and images, a
 * map style path, and an expiration date range. The nested DateRange, ThemeColor and ThemeImage
 * classes are value holders built through their own annotated constructors. The outer constructor
 * is package-private, so outside this package instances come from Jackson rather than direct
 * construction.
 */
package via.rider.configurations;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Objects;

public class ThemeManifest {
    private String mVersion;
    private List<ThemeColor> mColors;
    private List<ThemeImage> mImages;
    private String mMapStylePath;
    private DateRange mExpirationDate;

    @JsonCreator
    ThemeManifest(@JsonProperty("version") String version,
                  @JsonProperty("images") List<ThemeImage> images,
                  @JsonProperty("colors") List<ThemeColor> colors,
                  @JsonProperty("mapStyle") String mapStylePath,
                  @JsonProperty("expirationDateRange") DateRange expirationDateRange) {
        mVersion = version;
        mImages = images;
        mColors = colors;
        mMapStylePath = mapStylePath;
        mExpirationDate = expirationDateRange;
    }

    public List<ThemeColor> getColors() {
        return mColors;
    }

    public DateRange getExpirationDateRange() {
        return mExpirationDate;
    }

    public List<ThemeImage> getImages() {
        return mImages;
    }

    public String getMapStylePath() {
        return mMapStylePath;
    }

    public String getVersion() {
        return mVersion;
    }

    public static class DateRange {
        /**
         * Start and end are raw longs with no unit given here; when their keys are absent, both
         * are 0.
         */
        private long start;
        private long end;

        @JsonCreator
        public DateRange(@JsonProperty("start") long start,
                         @JsonProperty("end") long end) {
            this.start = start;
            this.end = end;
        }

        public long getEnd() {
            return end;
        }

        public long getStart() {
            return start;
        }
    }

    public static class ThemeColor {
        private String mName;
        private String mValue;

        @JsonCreator
        public ThemeColor(@JsonProperty("name") String name, @JsonProperty("value") String value) {
            mName = name;
            mValue = value;
        }

        public String getName() {
            return mName;
        }

        public String getValue() {
            return mValue;
        }
    }

    public static class ThemeImage {
        private String mImageName;
        private String mFilePath;

        @JsonCreator
        public ThemeImage(@JsonProperty("appImageName") String appImageName, @JsonProperty("s3Path") String filePath) {
            mImageName = appImageName;
            mFilePath = filePath;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ThemeImage that = (ThemeImage) o;

            // Only the image name is compared, so two images pointing at different files count as
            // equal. A HashSet keeps whichever was added first.
            return Objects.equals(mImageName, that.mImageName);
        }

        @JsonProperty("value")
        public String getFilePath() {
            return mFilePath;
        }

        @JsonProperty("name")
        public String getImageName() {
            return mImageName;
        }

        // Only the image name takes part, matching equals()
        @Override
        public int hashCode() {
            // A null name hashes to 0, which agrees with Objects.equals treating two null names as
            // equal.
            return mImageName != null ? mImageName.hashCode() : 0;
        }
    }
}
