/*
 * Tracks one candidate frequency bin over time frames and decides when its signal ends. Each
 * accepted match is stored through addTime, which also updates the strongest-point indices, the
 * peak and order counters and the last-seen types that the checks read. checkFreq is called once
 * per time index with that frame's detected frequencies: it returns true to keep the track going,
 * or false with endReason set. removeSmallMatch later trims times to a contiguous span around the
 * strongest point, while realTimes keeps the list it had before.
 */
package voice.decoder;

import java.util.Set;

class FrequencyInfo implements Comparable<FrequencyInfo> {
    // 是否是嵌套频率
    boolean isNested = false;
    // 是被那个频率嵌套
    int nestedBy = -1;
    // 嵌套的原因
    int nestReason = 0;
    // 频率精确匹配数
    int preciseFreqCount = 0;
    // 平均偏移距离
    float avgMatchDistance = -1;
    // 连续未匹配到频率点的次数
    int shortFreqCount = 0;
    // 上次匹配频率点的峰点类型
    int prePeakType = 1;
    // 上次匹配频率点的单调类型
    int preOrderType = 1;
    // 频率值
    int frequencyY;

    int idx = 0;
    // 峰值类型为1的频率点个数
    int bigMatchCount = 0;
    // 单调类型为1的频率点个数
    int orderMatchCount = 0;

    /**
     * Matches in time order; removeSmallMatch can swap this for a trimmed copy, and after that
     * realTimes and times are different lists.
     */
    MyArrayList<FrequencyMatch> times = new MyArrayList<FrequencyMatch>();

    // 原始时间序列（removeSmallMatch不会替换它）
    MyArrayList<FrequencyMatch> realTimes = times;
    // 最大amplitude的点的索引
    int maxAmplitudeIdx = -1;
    // 最大relative的点的索引
    int maxRelativeIdx = -1;
    // 上次匹配时幅值是否在下降
    boolean preDowning = false;
    // 频率变化结束的原因
    int endReason = 0;

    FrequencyInfo(int frequencyY) {
        this.frequencyY = frequencyY;
    }

    FrequencyInfo(int frequencyY, long timeIdx,
                  FreqAmplitude freqAmplitude) {
        this.frequencyY = frequencyY;
        addTime(timeIdx, freqAmplitude);
    }

    @Override
    public int compareTo(FrequencyInfo o) {
        // Sorts in ascending order of frequency bin.
        return this.frequencyY - o.frequencyY;
    }

    public long howLongTime() {
        // Inclusive span that also counts frames with no match: timeIdx 10 to 14 gives 5.
        return times.last().timeIdx - times.first().timeIdx + 1;
    }

    public long realHowLongTime() {
        return realTimes.last().timeIdx - realTimes.first().timeIdx + 1;
    }

    public float avgMatchDistance() {
        // Computed once and cached; with no matches 0/0 gives NaN, which fails the test, so it is
        // computed again on every call.
        if (avgMatchDistance >= 0)
            return avgMatchDistance;
        else {
            float avg = 0;
            for (int i = 0; i < times.size(); ++i) {
                avg += Math.abs(frequencyY - times.get(i).frequency.frequencyY);
            }
            return avgMatchDistance = avg / times.size();
        }
    }

    public boolean checkFreq(long timeIdx, Set<FreqAmplitude> freqs) {
        FreqAmplitude f = null;

        int kFreqNeighbourDistanceThreshold = 5;

        int distance = Integer.MAX_VALUE;
        // Picks the detected frequency nearest this bin within 5; on equal distance the first one
        // in the set's iteration order wins.
        for (FreqAmplitude fa : freqs) {
            int newDistance = Math.abs(frequencyY - fa.frequencyY);
            if (newDistance <= kFreqNeighbourDistanceThreshold && newDistance < distance) {
                distance = newDistance;
                f = fa;
            }
        }

        if (f != null) {
            // Ends with reason 8 when the nearest candidate is more than 5 bins from the frequency
            // matched last time.
            if (times.size() > 0 && Math.abs(times.last().frequency.frequencyY - f.frequencyY)
                    > kFreqNeighbourDistanceThreshold) {
                endReason = 8;
                return false;
            }

            // Falling means the last two amplitudes drop and the candidate is below at least one
            // of them.
            boolean isDowning = times.size() >= 2
                    && times.get(times.size() - 2).frequency.amplitude > times.get(times.size() - 1).frequency.amplitude
                    && (times.get(times.size() - 1).frequency.amplitude > f.amplitude
                    || times.get(times.size() - 2).frequency.amplitude > f.amplitude);

            // Reason 2: only two matches, none of order type 1, and all three points have peak
            // type 2 and are falling.
            if (isDowning && orderMatchCount == 0 && times.size() == 2
                    && f.peakType == 2 && times.last().frequency.peakType == 2
                    && times.first().frequency.peakType == 2) {
                endReason = 2;
                return false;
            }

            // Two peak-type-2 points in a row close the signal, with this point kept, when enough
            // peak-type-1 points exist (reason 3), or when at least two order-1 matches exist and
            // both points have order 2 (reason 4).
            if (f.peakType == 2 && prePeakType == 2) {
                if (bigMatchCount >= SignalAnalyser.minBigMatchCount) {
                    addTime(timeIdx, f);
                    endReason = 3;
                    return false;
                } else if (orderMatchCount >= 2 && preOrderType == 2 && f.order == 2) {
                    addTime(timeIdx, f);
                    endReason = 4;
                    return false;
                }
            }

            if (times.size() > 0) {
                // Reason 5: the amplitude rises again after a fall, and the last point was weak
                // for the kind of match this track has; the candidate is not added.
                if (preDowning && times.last().frequency.amplitude < f.amplitude
                        && (bigMatchCount > 0 && times.last().frequency.peakType == 2
                            || bigMatchCount == 0 && orderMatchCount > 0 && times.last().frequency.order == 2)) {
                    endReason = 5;
                    return false;
                }
            }

            if (times.size() >= 6 && times.last().frequency.amplitude < times.get(times.size() - 2).frequency.amplitude
                    && times.last().frequency.amplitude < f.amplitude && f.peakType == 2) {
                endReason = 5;
                return false;
            }

            // Reason 6: peak types 1, 1, 2 in the last three matches and then 1 again.
            if (times.size() > 3 && f.peakType == 1 && times.last().frequency.peakType == 2
                    && times.get(times.size() - 2).frequency.peakType == 1
                    && times.get(times.size() - 3).frequency.peakType == 1) {
                endReason = 6;
                return false;
            }

            addTime(timeIdx, f);
            preDowning = isDowning;
            return true;
        }

        // A frame with no candidate counts as falling; addTime resets shortFreqCount, so only
        // consecutive misses reach the limit for reason 1.
        preDowning = true;
        if ((++shortFreqCount) >= SignalAnalyser.maxShortFreqCount) {
            endReason = 1;
            return false;
        }

        return true;
    }

    public void addTime(long timeIdx, FreqAmplitude freqAmplitude) {
        addTime(new FrequencyMatch(timeIdx, freqAmplitude));
    }

    /**
     * 以峰值点为中心向两侧扩展连续的匹配点，直到时间跨度达到5，只保留这一段。
     */
    public FrequencyInfo removeSmallMatch() {
        // Tracks no longer than maxPruneSignalEventCount frames are left unchanged.
        if (times.last().timeIdx - times.first().timeIdx + 1 <= SignalAnalyser.maxPruneSignalEventCount) {
            return this;
        }

        // 选择最高峰为中心
        int start = maxAmplitudeIdx;
        int end = maxAmplitudeIdx;

        // When the loudest point has order type 2 and some order-1 matches exist, the point of
        // highest relative value is the center instead.
        if (times.get(maxAmplitudeIdx).frequency.order == 2 && orderMatchCount > 0) {
            start = maxRelativeIdx;
            end = start;
        }

        while (start >= 0 || end < times.size()) {
            FreqAmplitude prev = null;
            // A neighbour only counts when it is in the very next or previous frame, so the kept
            // span never spans a gap.
            if (start - 1 >= 0 && times.get(start).timeIdx - times.get(start - 1).timeIdx == 1) {
                prev = times.get(start - 1).frequency;
            }

            FreqAmplitude next = null;
            if (end + 1 < times.size() && times.get(end + 1).timeIdx - times.get(end).timeIdx == 1) {
                next = times.get(end + 1).frequency;
            }

            // The loop can only end through the breaks, because start and end never leave the
            // list.
            if (prev != null && next == null) {
                --start;
            } else if (prev == null && next != null) {
                ++end;
            } else if (prev == null || next == null) {
                break;
            } else {
                // With both neighbours present, the side whose order type is 1 wins; otherwise the
                // higher relative value wins, and a tie extends backwards.
                if (prev.order == 1 && next.order == 2) {
                    --start;
                } else if (prev.order == 2 && next.order == 1) {
                    ++end;
                } else {
                    if (prev.relative >= next.relative) {
                        start --;
                    } else {
                        end ++;
                    }
                }
            }

            // Stops once the kept span covers maxPruneSignalEventCount frames.
            if (times.get(end).timeIdx - times.get(start).timeIdx + 1 >= SignalAnalyser.maxPruneSignalEventCount) {
                break;
            }
        }

        MyArrayList<FrequencyMatch> newTimes = new MyArrayList<FrequencyMatch>(end - start + 1);
        while (start <= end) {
            newTimes.add(times.get(start++));
        }
        times = newTimes;
        return this;
    }

    public void addTime(FrequencyMatch frequencyMatch) {
        times.add(frequencyMatch);

        // An index that is negative or past the end of times is reset to the new point.
        if (maxAmplitudeIdx < 0 || maxAmplitudeIdx >= times.size()) {
            maxAmplitudeIdx = times.size() - 1;
        } else if (frequencyMatch.frequency.amplitude > times.get(maxAmplitudeIdx).frequency.amplitude) {
            maxAmplitudeIdx = times.size() - 1;
        }

        if (maxRelativeIdx < 0 || maxRelativeIdx >= times.size()) {
            maxRelativeIdx = times.size() - 1;
        } else {
            if (frequencyMatch.frequency.relative > times.get(maxRelativeIdx).frequency.relative) {
                maxRelativeIdx = times.size() - 1;
            }
        }

        FreqAmplitude freqAmp = frequencyMatch.frequency;
        if (freqAmp.peakType == 1) {
            ++bigMatchCount;
        }

        if (freqAmp.order == 1) {
            ++orderMatchCount;
        }

        shortFreqCount = 0;
        prePeakType = freqAmp.peakType;
        preOrderType = freqAmp.order;

        // Counts matches that hit this exact bin rather than a neighbour.
        if (frequencyY == freqAmp.frequencyY) {
            ++preciseFreqCount;
        }
    }
}
