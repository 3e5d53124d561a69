/*
 * Holds the values the pool wizards collect across pages and read back in finish: the pool id,
 * selected host ids, required and granularity amounts for vCPUs and vRAM, a priority and a factor.
 */
package es.seldenor.client.wizard.pool;

import es.sellenex.client.wizard.WizardData;

import java.util.ArrayList;
import java.util.List;

public class PoolData extends WizardData {

   private String id;
   private List<String> hostList;
   private Long requiredVcpus;
   private Long requiredVram;
   private Long granularityVcpus;
   private Long granularityVram;
   private Long priority;
   private Long factor;

   /**
    * The host list starts empty and factor at 1; the other Long fields stay null until set, and
    * finish passes them on as they are.
    */
   public PoolData() {
      hostList = new ArrayList<>();
      factor = 1L;
   }

   public String getId() {
      return id;
   }

   public void setId(String id) {
      this.id = id;
   }

   public List<String> getHostList() {
      return hostList;
   }

   /**
    * Stores the given list itself, so later changes to that list show up here.
    */
   public void setHostList(List<String> hostList) {
      this.hostList = hostList;
   }

   public Long getRequiredVcpus() {
      return requiredVcpus;
   }

   public void setRequiredVcpus(Long requiredVcpus) {
      this.requiredVcpus = requiredVcpus;
   }

   public Long getRequiredVram() {
      return requiredVram;
   }

   public void setRequiredVram(Long requiredVram) {
      this.requiredVram = requiredVram;
   }

   public Long getGranularityVcpus() {
      return granularityVcpus;
   }

   public void setGranularityVcpus(Long granularityVcpus) {
      this.granularityVcpus = granularityVcpus;
   }

   public Long getGranularityVram() {
      return granularityVram;
   }

   public void setGranularityVram(Long granularityVram) {
      this.granularityVram = granularityVram;
   }

   public Long getPriority() {
      return priority;
   }

   public void setPriority(Long priority) {
      this.priority = priority;
   }

   /**
    * Neither wizard's finish reads factor.
    */
   public Long getFactor() {
      return factor;
   }

   public void setFactor(Long factor) {
      this.factor = factor;
   }
}
