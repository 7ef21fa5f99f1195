/*
 * Response model with an overall "combined" result and a list of named checks, each carrying its
 * own boolean result. toString renders both parts and calls InflowCheck.toString for each list
 * entry.
 */
package mobi.evraren.garsavex.data.api.request.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class InflowResponse {
    @SerializedName("combined")
    private Combined combined;
    @SerializedName("checks")
    private ArrayList<InflowCheck> checks;

    public ArrayList<InflowCheck> getChecks() {
        return checks;
    }

    public Combined getCombined() {
        return combined;
    }

    @Override
    public String toString() {
        return "InflowResponse{" +
                "combined=" + combined +
                ", checks=" + checks +
                '}';
    }

    /**
     * Combined has no toString, so the outer toString prints its default object identity.
     */
    public class Combined {
        public boolean isResult() {
            return result;
        }

        @SerializedName("result")
        private boolean result;
    }

    /**
     * Per-check entry that Gson fills from the "name" and "result" keys by their annotated names,
     * whatever the order of the fields in the class.
     */
    public class InflowCheck {
        public String getName() {
            return name;
        }

        @SerializedName("name")
        private String name;

        public boolean isResult() {
            return result;
        }

        @SerializedName("result")
        private boolean result;

        @Override
        public String toString() {
            // For example, a check named "face" that passed prints as InflowCheck{name='face',
            // result=true}.
            return "InflowCheck{" +
                    "name='" + name + '\'' +
                    ", result=" + result +
                    '}';
        }
    }
}
