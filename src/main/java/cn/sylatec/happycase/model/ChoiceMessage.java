/*
 * Vote results: the answer string together with the list of option results.
 */
package cn.sylatec.happycase.model;

import java.util.List;

public class ChoiceMessage {
    public String answer;
    public List<Choice> results;
}
